package com.google.android.gms.internal.measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the obfuscated Play services measurement client holder (served by no registry).
 * Holds the executor that the app.measurement tasks are queued on and the bound measurement
 * service. The service lives in Play services, the host program: whoever binds it sets {@code i}.
 */
public class zzbs {

    /**
     * The executor every task runs on, one task at a time in queue order.
     */
    public final ExecutorService c = Executors.newSingleThreadExecutor();

    /**
     * The bound measurement service, or null while none is bound.
     */
    public MeasurementService i;
}
