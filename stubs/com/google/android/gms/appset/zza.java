// Stand-in for Play services' app-set id request (play-services-appset, not used here: it holds
// other classes under the names of the app's own files). Two strings, written in order.
package com.google.android.gms.appset;

import android.os.Parcel;
import android.os.Parcelable;

public final class zza implements Parcelable {
    private final String zza;
    private final String zzb;

    public zza(String zza, String zzb) {
        this.zza = zza;
        this.zzb = zzb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(zza);
        parcel.writeString(zzb);
    }
}
