/*
 * Runs one of two service calls chosen at construction. With a zzbs service and a Bundle it sets
 * default event parameters; with LifecycleCallbacks and an Activity it reports that activity as
 * started, wrapped in an ObjectWrapper and sent with elapsedRealtime. kind records which
 * constructor ran, and execute casts target and extra back to the types that constructor stored.
 */
package app.measurement;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzbs;

public final class DefaultParamsOrActivityTask extends ServiceTask {
    public final int kind;
    public final Object extra;
    public final Object target;

    public DefaultParamsOrActivityTask(zzbs service, Bundle bundle) {
        super(service,true);
        kind = 0;
        this.target = service;
        this.extra = bundle;
    }

    public DefaultParamsOrActivityTask(LifecycleCallbacks callbacks, Activity activity) {
        super(callbacks.service, true);
        kind = 1;
        this.target = callbacks;
        this.extra = activity;
    }

    @Override
    public final void execute() throws RemoteException {
        // Kind 0 is the Bundle case. The only other kind, 1, takes the default branch.
        switch (kind) {
            default: {
                Preconditions.checkNotNull(((LifecycleCallbacks)target).service.i).onActivityStarted(ObjectWrapper.wrap((Activity)extra), elapsedRealtime);
                return;
            }

            case 0:
                Preconditions.checkNotNull(((zzbs)target).i).setDefaultEventParameters((Bundle)extra);
        }
    }
}
