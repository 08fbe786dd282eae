/*
 * Runs one of two callback-based service calls chosen at construction. With a zzbs service and a
 * property name it calls getMaxUserProperties; with LifecycleCallbacks and an Activity it calls
 * onActivitySaveInstanceState with elapsedRealtime. kind records which constructor ran, and
 * execute casts target and extra back to match it.
 */
package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;

public final class UserPropertyOrSaveStateTask extends ServiceTask {
    public final int kind;
    public final Object extra;
    public final zzn callback;
    public final Object target;

    public UserPropertyOrSaveStateTask(zzbs service, String propertyName, zzn callback) {
        super(service,true);
        kind = 0;
        this.target = service;
        this.extra = propertyName;
        this.callback = callback;
    }

    public UserPropertyOrSaveStateTask(LifecycleCallbacks callbacks, Activity activity, zzn callback) {
        super(callbacks.service, true);
        kind = 1;
        this.target = callbacks;
        this.extra = activity;
        this.callback = callback;
    }

    @Override
    public final void execute() throws RemoteException {
        // Kind 0 is the property case. The only other kind, 1, takes the default branch.
        switch (kind) {
            default: {
                Preconditions.checkNotNull(((LifecycleCallbacks) target).service.i).onActivitySaveInstanceState(ObjectWrapper.wrap((Activity) extra), callback, elapsedRealtime);
                return;
            }

            case 0:
                Preconditions.checkNotNull(((zzbs) target).i).getMaxUserProperties((String) extra, callback);
        }
    }

    @Override
    public void notifyCallback() {
        // Only kind 0 falls through its empty case to callback.zzb(null); kind 1 returns without
        // using the callback.
        switch (kind) {
            default: {
                return;
            }

            case 0:
        }

        this.callback.zzb(null);
    }
}
