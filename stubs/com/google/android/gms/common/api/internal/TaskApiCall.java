// Stand-in for Play services' TaskApiCall (play-services-base, not used here: it holds other
// classes under the names of the app's own files). Carries the remote call; feature checks and
// method keys belong to the Play services host and are accepted without effect.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskApiCall<A extends Api.Client, R> {
    public final RemoteCall<A, TaskCompletionSource<R>> remoteCall;

    private TaskApiCall(RemoteCall<A, TaskCompletionSource<R>> remoteCall) {
        this.remoteCall = remoteCall;
    }

    public static <A extends Api.Client, R> Builder<A, R> builder() {
        return new Builder<>();
    }

    public static final class Builder<A extends Api.Client, R> {
        private RemoteCall<A, TaskCompletionSource<R>> remoteCall;

        public Builder<A, R> setFeatures(Feature... features) {
            return this;
        }

        public Builder<A, R> run(RemoteCall<A, TaskCompletionSource<R>> remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public Builder<A, R> setAutoResolveMissingFeatures(boolean autoResolve) {
            return this;
        }

        public Builder<A, R> setMethodKey(int methodKey) {
            return this;
        }

        /**
         * This stub builds even when run was never called, which leaves remoteCall null; the
         * library's builder throws in that case.
         */
        public TaskApiCall<A, R> build() {
            return new TaskApiCall<>(remoteCall);
        }
    }
}
