/*
 * Carries one user-property update until execute sends origin, name, value, the overwrite flag and
 * the inherited timestamp to setUserProperty through service.i.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzbs;

public final class SetUserPropertyTask extends ServiceTask {
    public final boolean overwrite;
    public final String origin;
    public final String name;
    /**
     * Held as the caller's reference until execute wraps it.
     */
    public final Object value;
    public final zzbs service;

    public SetUserPropertyTask(zzbs service, String origin, String name, Object value, boolean overwrite) {
        super(service, true);
        this.service = service;
        this.origin = origin;
        this.name = name;
        this.value = value;
        this.overwrite = overwrite;
    }

    /**
     * The receiver is evaluated before the arguments, so a null service.i throws
     * NullPointerException before value is wrapped.
     */
    @Override
    public final void execute() throws RemoteException {
        // The value is wrapped in an ObjectWrapper before it is sent. timestamp from
        // ServiceTask goes with it.
        Preconditions.checkNotNull(service.i).setUserProperty(origin, name, ObjectWrapper.wrap(value), overwrite, timestamp);
    }
}
