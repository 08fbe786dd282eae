/*
 * Requests a test flag. execute passes callback and flag to getTestFlag through service.i, and
 * notifyCallback calls callback.zzb with null.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;

public final class GetTestFlagTask extends ServiceTask {
    public final zzn callback;
    public final zzbs service;
    public final int flag;

    public GetTestFlagTask(zzbs service, zzn callback, int flag) {
        super(service, true);
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void execute() throws RemoteException {
        // checkNotNull throws NullPointerException rather than call through a null service.i.
        Preconditions.checkNotNull(service.i).getTestFlag(callback, flag);
    }

    @Override
    public final void notifyCallback() {
        callback.zzb(null);
    }
}
