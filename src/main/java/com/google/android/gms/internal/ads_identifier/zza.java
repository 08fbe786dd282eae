/*
 * Helps Binder proxies: it holds the remote IBinder and the interface descriptor. b builds a
 * request parcel that starts with the descriptor token, and c sends it and returns the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    public final IBinder d;
    public final String e;

    public zza(IBinder binder, String descriptor) {
        this.d = binder;
        this.e = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return d;
    }

    public final Parcel b() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(e);
        return data;
    }

    /**
     * Sends a synchronous transaction (flags 0). readException rethrows any exception the remote
     * side reported. The caller gets the reply and must recycle it, while the request parcel is
     * always recycled here.
     */
    public final Parcel c(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            d.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            // Recycles the reply only on this path, because it is returned on success.
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
