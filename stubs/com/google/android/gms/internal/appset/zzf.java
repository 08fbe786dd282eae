// Stand-in for Play services' app-set id callback interface (play-services-appset, not used here:
// it holds other classes under the names of the app's own files).
package com.google.android.gms.internal.appset;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface zzf extends IInterface {
    void zzb(Status status, com.google.android.gms.appset.zzc result);
}
