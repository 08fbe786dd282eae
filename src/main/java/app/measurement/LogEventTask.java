/*
 * Carries one event-logging request until execute runs. execute forwards origin, name, params and
 * the isAuto and addToHistory flags to logEvent through service.i.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;

public final class LogEventTask extends ServiceTask {
    public final boolean addToHistory;
    public final String origin;
    public final String name;
    public final zzbs service;
    public final boolean isAuto;
    /**
     * Boxed so that it can be null; the constructor stores it as given.
     */
    public final Long eventTimestamp;
    public final Bundle params;

    public LogEventTask(zzbs service, Long timestamp, String origin, String name, Bundle params, boolean isAuto, boolean addToHistory) {
        super(service, true);
        this.service = service;
        this.eventTimestamp = timestamp;
        this.origin = origin;
        this.name = name;
        this.params = params;
        this.isAuto = isAuto;
        this.addToHistory = addToHistory;
    }

    @Override
    public final void execute() throws RemoteException {
        // A null timestamp falls back to the timestamp inherited from ServiceTask.
        long time = eventTimestamp == null ? timestamp : eventTimestamp;
        // checkNotNull makes a null service.i fail with NullPointerException before logEvent is
        // called.
        Preconditions.checkNotNull(service.i).logEvent(origin, name, params, isAuto, addToHistory, time);
    }
}
