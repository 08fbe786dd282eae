// Stand-in for Play services' binder proxy base of the app-set package (play-services-appset, not
// used here: it holds other classes under the names of the app's own files). The app's
// ads_identifier.zza is that base; this names it for the app-set service.
package com.google.android.gms.internal.appset;

import android.os.IBinder;

public class zza extends com.google.android.gms.internal.ads_identifier.zza {

    public zza(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }
}
