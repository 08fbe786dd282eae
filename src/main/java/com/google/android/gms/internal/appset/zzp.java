/*
 * Exposes the app-set ID through the GoogleApi client framework. A single static Api definition is
 * built once and shared by every instance. getAppSetIdInfo first checks that Google Play services
 * is available; only then does it run zzm as a read call, and otherwise it returns a task that has
 * already failed.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import appsetclient.ClientBuilder;

public final class zzp extends GoogleApi<Api.ApiOptions.NoOptions> implements AppSetIdClient {
    /**
     * Built once in the static block below, before any constructor can pass it to the GoogleApi
     * superclass.
     */
    public static final Api<Api.ApiOptions.NoOptions> m;
    public final Context k;
    public final GoogleApiAvailabilityLight l;

    static {
        Api.ClientKey clientKey = new Api.ClientKey<zzd>();
        m = new Api<>("AppSet.API", new ClientBuilder(), clientKey);
    }

    public zzp(Context context, GoogleApiAvailabilityLight googleApiAvailabilityLight) {
        super(context, m, Api.ApiOptions.NO_OPTIONS, Settings.DEFAULT_SETTINGS);
        this.k = context;
        this.l = googleApiAvailabilityLight;
    }

    @Override
    public final Task<AppSetIdInfo> getAppSetIdInfo() {
        // The remote call is made only when the availability check succeeds for the given
        // minimum version. Otherwise the task fails at once with an ApiException and no
        // remote call is made.
        if (this.l.isGooglePlayServicesAvailable(k, 212800000) == ConnectionResult.SUCCESS) {
            // The call declares its required features, does not ask to resolve missing ones
            // automatically and carries a fixed method key; zzm performs the binder request.
            return doRead(TaskApiCall.builder().setFeatures(com.google.android.gms.appset.zze.zza).run(new zzm(this)).setAutoResolveMissingFeatures(false).setMethodKey(27601).build());
        }
        // Returns a task that has already failed with API_NOT_CONNECTED, so callers see an
        // ApiException through the usual task listeners.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
