// Stand-in for Play services' GoogleApi (play-services-base, not used here: it holds other classes
// under the names of the app's own files). Builds and connects the client, then runs the call on it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class GoogleApi<O extends Api.ApiOptions> {
    private final Context context;
    private final Api<O> api;
    private final O options;

    public GoogleApi(Context context, Api<O> api, O options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    /** A remote exception from the call fails the task. */
    @SuppressWarnings("unchecked")
    public <A extends Api.Client, R> Task<R> doRead(TaskApiCall<A, R> call) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        // This stub builds and binds a new client for every call, where the library shares one
        // connected client per API.
        A client = (A) api.clientBuilder.buildClient(context, options);
        client.connect(() -> {
            try {
                call.remoteCall.accept(client, source);
            } catch (RemoteException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();
    }
}
