// Stand-in for the platform's event service: records each published event in the state.
package kd.bos.servicehelper.workflow;

import kd.bos.standin.HostState;

public class EventServiceHelper {

    public static void triggerEventSubscribe(String eventNumber, String message) {
        HostState.addEvent(eventNumber, message);
    }
}
