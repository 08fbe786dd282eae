// Stand-in for Play services' app-set feature list (play-services-appset, not used here: it holds
// other classes under the names of the app's own files).
package com.google.android.gms.appset;

import com.google.android.gms.common.Feature;

public final class zze {
    public static final Feature zza = new Feature("app_set_id", 1);
}
