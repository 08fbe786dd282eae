package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;

/**
 * Handle get conditional user property.
 */
public final class ConditionalPropertiesFetchTask extends ServiceTask {



    /**
     * The event name.
     */
    public final String name;


    /**
     * The event origin.
     */
    public final String origin;
    /**
     * The measurement client
     */
    public final zzbs service;
    /**
     * Gets the properties. Rollback completes it with null.
     */
    public final zzn result;


    @Override
	public final void execute() throws RemoteException {

    	// Throws NullPointerException if service.i is unset.
    	Preconditions.checkNotNull(service.i).getConditionalUserProperties(origin, name, result);
	}

    @Override
    public void rollback() {
        result.zzb(null);
    }

    /**
     * Fetch a list of conditional user information.
     * 
     * @param service The measurement client
     * @param origin The event origin
     * @param name The event name
     * @param result The receiver of the properties
     */
    public ConditionalPropertiesFetchTask(zzbs service, String origin, String name, zzn result) {

        super(service, true);
        this.service = service;
        this.origin = origin;
        this.name = name;
        this.result = result;
    }
}
