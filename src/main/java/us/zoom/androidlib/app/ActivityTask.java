/*
 * Abstract deferred job: a name fixed at construction, two checks saying whether a given process
 * or activity class may take it, and run, which does the work in the accepting activity.
 */
package us.zoom.androidlib.app;

/**
 * A job put off until an activity that accepts it comes up; that activity then calls run.
 */
public abstract class ActivityTask {
    private final String name;

    public ActivityTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the task may run in an activity of another process than the one that made it. */
    public abstract boolean isOtherProcessSupported();

    /** Whether an activity of the given class name may run the task. */
    public abstract boolean isValidActivity(String activityClassName);

    public abstract void run(ZMActivity activity);
}
