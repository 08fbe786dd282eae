/*
 * Turns the service's reply into the outcome of a Play services task that a caller waits on.
 */
package appsetclient;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.appset.zze;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the task with the id from the service's reply, or fails it with an ApiException
 * carrying the reply's status.
 */
public final class TaskResultCallback extends zze {
    /**
     * Completion source of the waiting task; it accepts only one outcome.
     */
    private final TaskCompletionSource<AppSetIdInfo> source;

    public TaskResultCallback(TaskCompletionSource<AppSetIdInfo> source) {
        this.source = source;
    }

    @Override
    public void zzb(Status status, zzc result) {
        if (status.isSuccess()) {
            // The two reply values go in the order AppSetIdInfo's constructor takes them, the id
            // first and then its scope.
            source.setResult(new AppSetIdInfo(result.zzb(), result.zza()));
        } else {
            source.setException(new ApiException(status));
        }
    }
}
