// Stand-in for the platform's service factory: the schedule manager over the state's schedules.
package kd.bos.service;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.standin.HostState;

public class ServiceFactory {

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ScheduleManager.class) {
            return serviceClass.cast(new ScheduleManager() {
                @Override
                public void disableJob(String jobId) {
                    HostState.disableSchedule(jobId);
                }

                @Override
                public void disableSchedule(String scheduleId) {
                    HostState.disableSchedule(scheduleId);
                }
            });
        }
        // Only ScheduleManager is served here; any other service class throws.
        throw new IllegalArgumentException("no service " + serviceClass.getName());
    }
}
