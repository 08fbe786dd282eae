/*
 * Forwards params, callback and the inherited timestamp to performAction through service.i.
 * notifyCallback calls callback.zzb with null.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;

public final class PerformActionTask extends ServiceTask {
    public final zzn callback;
    public final zzbs service;
    public final Bundle params;

    public PerformActionTask(zzbs service, Bundle params, zzn callback) {
        super(service, true);
        this.service = service;
        this.params = params;
        this.callback = callback;
    }

    /**
     * checkNotNull throws NullPointerException before performAction runs if service.i is null.
     */
    @Override
    public final void execute() throws RemoteException {
        // timestamp is inherited from ServiceTask and sent along with the call.
        Preconditions.checkNotNull(service.i).performAction(params, callback, timestamp);
    }

    @Override
    public final void notifyCallback() {
        callback.zzb(null);
    }
}
