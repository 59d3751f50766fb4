// Stand-in for the platform's scheduler: loads a state file, runs the named task with
// execute(RequestContext, params) and prints the resulting state as JSON.
// Usage: TaskRunner STATE_FILE TASK_CLASS
package kd.bos.schedule.executor;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.standin.HostState;

public class TaskRunner {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: TaskRunner STATE_FILE TASK_CLASS");
            System.exit(2);
        }
        HostState.loadFile(args[0]);
        AbstractTask task = (AbstractTask) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        int status = 0;
        try {
            task.execute(RequestContext.get(), new HashMap<>());
        } catch (RuntimeException e) {
            System.err.println("task failed: " + e.getClass().getName() + ": " + e.getMessage());
            status = 1;
        }
        System.out.println(HostState.toJson());
        System.exit(status);
    }
}
