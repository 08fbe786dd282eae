/*
 * Subclasses supply execute, which makes the single call on the measurement service. run, called
 * by the executor, calls execute and turns any Exception into rollback followed by notifyCallback;
 * both hooks are empty here. The service passed to the constructor is not stored, so subclasses
 * keep their own route to it.
 */
package app.measurement;

import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.gms.internal.measurement.zzbs;

/**
 * A call on the measurement service, queued on the client's executor. The times are taken when the
 * task is built, not when it runs.
 */
public abstract class ServiceTask implements Runnable {

    /**
     * Wall clock time at construction, in milliseconds.
     */
    public final long timestamp;

    /**
     * SystemClock.elapsedRealtime() at construction; the activity lifecycle calls send this one.
     */
    public final long elapsedRealtime;

    /**
     * @param service The measurement client
     * @param reportFailure false for health data, true for every other task; nothing in this
     *                      build reports a failure, so it is not read
     */
    public ServiceTask(zzbs service, boolean reportFailure) {

        // Both times are read in the constructor, so a task that waits in the queue still reports
        // when its event happened.
        this.timestamp = System.currentTimeMillis();
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    /**
     * Makes the one service call of this task.
     */
    public abstract void execute() throws RemoteException;

    /**
     * Undoes what the task started when the call fails. Does nothing unless overridden.
     */
    public void rollback() {
    }

    /**
     * Completes a waiting receiver when the call fails. Does nothing unless overridden.
     */
    public void notifyCallback() {
    }

    /**
     * Runs the call. A failure (no service bound, or the service throws) never leaves the
     * executor: both failure hooks run instead, so every waiting receiver is completed.
     */
    @Override
    public final void run() {

        // Catching Exception also covers the NullPointerException thrown when no service is bound;
        // an Error is not caught. rollback always runs before notifyCallback.
        try {
            execute();
        } catch (Exception e) {
            rollback();
            notifyCallback();
        }
    }
}
