/*
 * Sends one paused-activity event to callbacks.service.i, with the activity wrapped by
 * ObjectWrapper and the elapsedRealtime recorded at construction. A missing interface makes
 * Preconditions throw, and ServiceTask.run catches that and runs the empty failure hooks.
 */
package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Handle Activity onActivityPaused life cycle event.
 */
public final class ActivityPausedTask extends ServiceTask {

    /**
     * The LifecycleCallbacks intercepted
     */
    public final LifecycleCallbacks callbacks;

    /**
     * The activity target reference.
     */
    public final Activity activity;

    @Override
    public final void execute() throws RemoteException {

        // Throws NullPointerException if service.i is unset.
        Preconditions.checkNotNull(callbacks.service.i).onActivityPaused(ObjectWrapper.wrap(activity), elapsedRealtime);
    }

    /**
     * Implement a new task for the Activity onActivityPaused event.
     *
     * @param callbacks the executor for this task
     * @param activity the originator activity
     */
    public ActivityPausedTask(LifecycleCallbacks callbacks, Activity activity) {

        // The true flag marks this as a non-health task. The base constructor also records both
        // times at this point, when the pause is seen.
        super(callbacks.service, true);
        this.callbacks = callbacks;
        this.activity = activity;
    }
}
