package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the obfuscated Play services measurement reply receiver (served by no registry).
 * The service, or a task that failed, completes it once with a Bundle or null; a caller may wait
 * for that reply.
 */
public class zzn {

    private final CountDownLatch done = new CountDownLatch(1);

    private volatile Bundle reply;

    /**
     * Stores the reply and releases every waiter.
     */
    public void zzb(Bundle reply) {

        this.reply = reply;
        done.countDown();
    }

    /**
     * Waits up to millis milliseconds for the reply; null when none came in time.
     */
    public Bundle zzd(long millis) {

        try {
            done.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return reply;
    }
}
