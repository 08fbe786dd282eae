package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;

/**
 * Handle clear conditional user property.
 */
public final class ConditionalPropertyClearTask extends ServiceTask {


    /**
     * The event name.
     */
    public final String name;
    
    /**
     * The event parameters
     */
    public final Bundle params;

    /**
     * The event origin.
     */
    public final String origin;

    /**
     * The measurement client
     */
    public final zzbs service;

    @Override
    public final void execute() throws RemoteException {

    	// Throws NullPointerException if service.i is unset. Origin, name and params are passed as
    	// given, including nulls.
    	Preconditions.checkNotNull(service.i).clearConditionalUserProperty(origin, name, params);
    }

    /**
     * Clear a conditional user information.
     * 
     * @param service The measurement client
     * @param origin The event origin
     * @param name The event name
     * @param params The event parameter
     */
    public ConditionalPropertyClearTask(zzbs service, String origin, String name, Bundle params) {

        // The service is passed to the superclass and also kept in this field.
        super(service, true);
        this.service = service;
        this.origin = origin;
        this.name = name;
        this.params = params;
    }
}
