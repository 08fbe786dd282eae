// Stand-in for Play services' AppSetIdClient (play-services-appset, not used here: it holds other
// classes under the names of the app's own files).
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
