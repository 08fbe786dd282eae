/*
 * Runs the remote app-set request for a Task-based API call, connecting the task's completion
 * source to the binder callback.
 */
package com.google.android.gms.internal.appset;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import appsetclient.TaskResultCallback;

public final class zzm implements RemoteCall {
    public final zzp zza;

    public zzm(zzp zzp) {
        this.zza = zzp;
    }

    @Override
    public final void accept(Object clientObj, Object taskSourceObj) throws RemoteException {
        ((zzg) ((zzd) clientObj).getService()).zzc(new com.google.android.gms.appset.zza(null, null), new TaskResultCallback((TaskCompletionSource) taskSourceObj));
    }
}
