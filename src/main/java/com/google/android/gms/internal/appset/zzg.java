/*
 * Makes the app-set service call on the remote binder. It writes the interface token, the request
 * and the callback into one parcel and sends transaction 1.
 */
package com.google.android.gms.internal.appset;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza {

    public zzg(IBinder iBinder) {
        super(iBinder);
    }

    public final void zzc(com.google.android.gms.appset.zza request, zzf callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService");
        zzc.zzb(data, request);
        zzc.zzc(data, callback);
        Parcel reply = Parcel.obtain();
        // The call is synchronous; readException rethrows any remote error, and both parcels are
        // recycled whether or not it succeeds.
        try {
            d.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
