// Stand-in for Play services' app-set client (play-services-appset, not used here: it holds other
// classes under the names of the app's own files). Binds the app-set service of the Play services
// app, which hands in its binder; the service itself is the host's and is not rebuilt.
package com.google.android.gms.internal.appset;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.api.Api;

public class zzd implements Api.Client, ServiceConnection {
    private final Context context;
    private Runnable onConnected;
    private zzg service;

    public zzd(Context context) {
        this.context = context;
    }

    @Override
    public void connect(Runnable onConnected) {
        this.onConnected = onConnected;
        Intent intent = new Intent("com.google.android.gms.appset.internal.IAppSetService").setPackage("com.google.android.gms");
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new zzg(binder);
        onConnected.run();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public zzg getService() {
        return service;
    }
}
