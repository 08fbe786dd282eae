package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;

/**
 * Sets the user id or begins an ad unit exposure on the service.
 */
public final class SingleValueTask extends ServiceTask {

	/**
	 * The event parameter.
	 */
	public final String value;
	
    /**
     * The measurement client
     */
	public final zzbs service;
	
    /**
     * 0 sets the user id with timestamp. Any other value begins an ad unit exposure with
     * elapsedRealtime.
     */
    public final int kind;

    @Override
	public final void execute() throws RemoteException {
		
		switch (kind)
		{
			case 0:
				// Throws NullPointerException if service.i is unset.
				Preconditions.checkNotNull(service.i).setUserId(value, timestamp);
				break;
			default:
				Preconditions.checkNotNull(service.i).beginAdUnitExposure(value, elapsedRealtime);
				break;
		}
	}

    /**
     * Create a single value task.
     * 
     * @param service The measurement client
     * @param value the parameter value
     * @param kind       the task type
     */
    public SingleValueTask(zzbs service, String value, int kind) {

        super(service, true);
        this.kind = kind;
        this.service = service;
        this.value = value;
    }
}
