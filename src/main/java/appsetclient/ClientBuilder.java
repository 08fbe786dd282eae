/*
 * Supplies the client object that the Play services API asks its builder for, one new zzd per
 * call.
 */
package appsetclient;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.appset.zzd;

/**
 * Builds the app-set client that zzp's API runs its calls on.
 */
public final class ClientBuilder extends Api.AbstractClientBuilder<zzd, Api.ApiOptions.NoOptions> {

    @Override
    public zzd buildClient(Context context, Api.ApiOptions.NoOptions options) {
        // Options are NoOptions, so only the context is used.
        return new zzd(context);
    }
}
