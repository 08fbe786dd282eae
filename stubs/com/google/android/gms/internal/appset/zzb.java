// Stand-in for Play services' binder stub base of the app-set package (play-services-appset, not
// used here: it holds other classes under the names of the app's own files). Incoming transactions
// go to b(); those it leaves unhandled go to Binder.
package com.google.android.gms.internal.appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzb extends Binder implements IInterface {

    public abstract boolean b(int what, Parcel data, Parcel reply, int flags) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return b(code, data, reply, flags) || super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
