// Stand-in for Play services' Api (play-services-base, not used here: it holds other classes
// under the names of the app's own files). Names an API and holds the builder of its client.
package com.google.android.gms.common.api;

import android.content.Context;

public final class Api<O extends Api.ApiOptions> {
    final AbstractClientBuilder<?, O> clientBuilder;

    /**
     * The name and client key are dropped here, while the library's Api keeps both.
     */
    public <C extends Client> Api(String name, AbstractClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
        this.clientBuilder = clientBuilder;
    }

    /** A client that is connected before a call runs against it. */
    public interface Client {
        void connect(Runnable onConnected);
    }

    public static final class ClientKey<C extends Client> {
    }

    public abstract static class AbstractClientBuilder<T extends Client, O> {
        public abstract T buildClient(Context context, O options);
    }

    public interface ApiOptions {
        NoOptions NO_OPTIONS = new NoOptions();

        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
