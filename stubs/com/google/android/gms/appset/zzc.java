// Stand-in for Play services' app-set id reply (play-services-appset, not used here: it holds
// other classes under the names of the app's own files). The id, then its scope.
package com.google.android.gms.appset;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzc implements Parcelable {
    public static final Creator<zzc> CREATOR = new Creator<zzc>() {
        @Override
        public zzc createFromParcel(Parcel parcel) {
            return new zzc(parcel.readString(), parcel.readInt());
        }

        @Override
        public zzc[] newArray(int size) {
            return new zzc[size];
        }
    };
    private final String id;
    private final int scope;

    public zzc(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public int zza() {
        return scope;
    }

    public String zzb() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(scope);
    }
}
