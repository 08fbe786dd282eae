/*
 * Runs one of two service calls chosen at construction. With a zzbs service and an
 * EventInterceptor it installs that interceptor; with LifecycleCallbacks and an Activity it
 * reports the activity as resumed, wrapped in an ObjectWrapper and sent with elapsedRealtime. kind
 * records which constructor ran, so execute can cast target and value back.
 */
package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzbs;

public final class InterceptorOrActivityResumeTask extends ServiceTask {
    public final Object target;
    public final Object value;
    public final int kind;

    public InterceptorOrActivityResumeTask(zzbs service, EventInterceptor interceptor) {
        super(service,true);
        kind = 0;
        this.target = service;
        this.value = interceptor;
    }

    public InterceptorOrActivityResumeTask(LifecycleCallbacks callbacks, Activity activity) {
        super(callbacks.service, true);
        kind = 1;
        this.target = callbacks;
        this.value = activity;
    }

    @Override
    public final void execute() throws RemoteException {
        // Kind 0 is the interceptor case. The only other kind, 1, takes the default branch.
        switch (kind) {
            default: {
                Preconditions.checkNotNull(((LifecycleCallbacks)target).service.i).onActivityResumed(ObjectWrapper.wrap((Activity) value), elapsedRealtime);
                return;
            }

            case 0:
                Preconditions.checkNotNull(((zzbs)target).i).setEventInterceptor((EventInterceptor) value);
        }
    }
}
