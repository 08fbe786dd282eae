/*
 * Handles incoming transactions for a callback stub. It accepts only code 1 and reads a Status
 * followed by a second parcelable, in that order, before passing both on.
 */
package com.google.android.gms.internal.appset;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class zze extends zzb implements zzf {

    @Override
    public final boolean b(int what, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Returning false tells the caller the code was not handled.
        if (what != 1) return false;
        zzb(zzc.zza(data, Status.CREATOR), zzc.zza(data, com.google.android.gms.appset.zzc.CREATOR));
        return true;
    }
}
