/*
 * Sends one health-data record. execute calls logHealthData through service.i with the constant 5,
 * the stored name, and value wrapped in an ObjectWrapper.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzbs;

public final class LogHealthDataTask extends ServiceTask {
    public final zzbs service;
    public final String eventName;
    public final Object value;

    public LogHealthDataTask(zzbs service, String name, Object value) {
        // Passes false to the ServiceTask constructor, where every other task in this package
        // passes true.
        super(service, false);
        this.service = service;
        this.eventName = name;
        this.value = value;
    }

    @Override
    public final void execute() throws RemoteException {
        // The last two arguments are wrappers around null, not null references.
        Preconditions.checkNotNull(service.i)
                .logHealthData(5, eventName, ObjectWrapper.wrap(value), ObjectWrapper.wrap(null), ObjectWrapper.wrap(null));
    }
}
