package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;

/**
 * Sets a conditional user property or requests the current screen name.
 */
public final class ConditionalEventTask extends ServiceTask {

    /**
     * The property bundle or the result receiver, depending on the task type
     */
    public final Object payload;

    /**
     * The measurement client
     */
    public final zzbs service;
    /**
     * 0 sets a conditional user property from a Bundle payload; any other value requests the
     * screen name into a zzn payload.
     */
    public final int taskType;
    
    @Override
	public final void execute() throws RemoteException {

        switch (taskType)
        {
	        case 0:
	        	// Throws NullPointerException if service.i is unset when the task runs.
	        	Preconditions.checkNotNull(service.i).setConditionalUserProperty((Bundle) payload, timestamp);
	        	break;
	        default:
		        Preconditions.checkNotNull(service.i).getCurrentScreenName((zzn) payload);
	        	break;
        }
	}

    /**
     * Completes a pending result receiver with no value.
     */
    @Override
    public void rollback() {

        switch (taskType) {
            // Only type 1 completes its receiver with null, so screen-name tasks must use 1 rather
            // than another nonzero value.
            case 1:
				((zzn) payload).zzb(null);
                break;
        }
    }
    
    /**
     * Create a conditional user property or current screen name task.
     * 
     * @param service The measurement client
     * @param payload The property bundle or the result receiver
     * @param taskType The task type
     */
    public ConditionalEventTask(zzbs service, Object payload, int taskType) {

        super(service, true);
        this.taskType = taskType;
        this.service = service;
        this.payload = payload;
    }
}
