package app.measurement;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Handle Activity onActivityCreated life cycle event.
 */
public final class ActivityCreatedTask extends ServiceTask {

    /**
     * The LifecycleCallbacks intercepted
     */
    public final LifecycleCallbacks callbacks;

    /**
     * The activity target reference.
     */
    public final Activity activity;

    /**
     * The bundle which is essential to the callback
     */
    public final Bundle savedState;

    @Override
    public final void execute() throws RemoteException {

        // Stays null when there is no saved state, so the service gets null rather than an empty
        // bundle.
        Bundle outBundle = null;

        if (savedState != null) {

            // A new bundle is forwarded, never the activity's own, and every other key is dropped.
            outBundle = new Bundle();

            // Only the screen service bundle is passed on.
            if (savedState.containsKey("com.google.app_measurement.screen_service")) {

                Object screenService = savedState.get("com.google.app_measurement.screen_service");

                // A value of another type is skipped, which leaves an empty bundle.
                if (screenService instanceof Bundle) {

                    outBundle.putBundle("com.google.app_measurement.screen_service", (Bundle) screenService);
                }
            }
        }

        // Uses elapsedRealtime, not timestamp. Throws NullPointerException if service.i is unset.
        Preconditions.checkNotNull(callbacks.service.i).onActivityCreated(ObjectWrapper.wrap(activity), outBundle, elapsedRealtime);
    }

    /**
     * Implement a new task for the Activity onActivityCreated event.
     * 
     * @param callbacks the executor for this task
     * @param savedState the bundle originally received from the lifecycle callbacks
     * @param activity the originator activity
     */
    public ActivityCreatedTask(LifecycleCallbacks callbacks, Bundle savedState, Activity activity) {

        super(callbacks.service, true);
        this.callbacks = callbacks;
        this.savedState = savedState;
        this.activity = activity;
    }
}
