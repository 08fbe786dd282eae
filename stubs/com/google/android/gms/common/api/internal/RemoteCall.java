// Stand-in for Play services' RemoteCall (play-services-base, not used here: it holds other
// classes under the names of the app's own files).
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public interface RemoteCall<T, U> {
    void accept(T client, U taskSource) throws RemoteException;
}
