package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzbs;

/**
 * Sets the current screen on the service.
 */
public final class CurrentScreenTask extends ServiceTask {

    /**
     * The target activity.
     */
    public final Activity activity;
    
    /**
     * The measurement client
     */
    public final zzbs service;
    public final String screenName;
    public final String screenClass;

    @Override
    public final void execute() throws RemoteException {

        // The activity is passed as an ObjectWrapper, and the names go through unchanged. Throws
        // NullPointerException if service.i is unset.
        Preconditions.checkNotNull(service.i).setCurrentScreen(ObjectWrapper.wrap(activity), screenName, screenClass, timestamp);
    }

    /**
     * Set current screen.
     * 
     * @param service The measurement client
     * @param activity The activity
     * @param screenName The screen name
     * @param screenClass The screen class
     */
    public CurrentScreenTask(zzbs service, Activity activity, String screenName, String screenClass) {

        super(service, true);
        this.service = service;
        this.activity = activity;
        this.screenName = screenName;
        this.screenClass = screenClass;
    }
}
