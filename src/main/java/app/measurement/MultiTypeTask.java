/*
 * Runs one measurement service call chosen by kind: 0 sets or clears measurement enablement, 1
 * requests the app id into a result receiver, 2 unregisters an event listener, and any other value
 * reports an activity stop. The owner is cast to the client for kinds 0 to 2 and to the lifecycle
 * callbacks otherwise, so the constructor used must match the kind.
 */
package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;

/**
 * Runs one of several measurement service calls, selected by the task type.
 */
public final class MultiTypeTask extends ServiceTask {

	public final int kind;
	public final Object owner;
	public final Object payload;
	
    @Override
	public final void execute() throws RemoteException {

        switch (kind) {
	        case 0:
	        	// Null payload means clear; a Boolean payload sets the enabled flag to that value.
	        	if (payload != null)
	        	{
	        		Preconditions.checkNotNull(((zzbs)owner).i).setMeasurementEnabled(((Boolean) payload), timestamp);
	        	}
	        	else
	        	{
	        		Preconditions.checkNotNull(((zzbs)owner).i).clearMeasurementEnabled(timestamp);
	        	}
	        	break;
	        case 1:
		        Preconditions.checkNotNull(((zzbs)owner).i).getGmpAppId((zzn) payload);
	        	break;
	        case 2:
	        	Preconditions.checkNotNull(((zzbs)owner).i).unregisterOnMeasurementEventListener((EventListenerAdapter) payload);
	        	break;
	        default:
	        	// The stop report reads the client through the callbacks' service field and is
	        	// stamped with elapsedRealtime rather than timestamp.
	        	Preconditions.checkNotNull(((LifecycleCallbacks)owner).service.i).onActivityStopped(ObjectWrapper.wrap((Activity) payload), elapsedRealtime);
	        	break;
        }
	}
    
    /**
     * Only kind 1 holds a receiver, which is completed with null; other kinds have nothing to
     * complete.
     */
    @Override
    public void rollback() {

        switch (kind) {
	        case 1:
	        	((zzn) payload).zzb(null);
	        	break;
	        default:
	        	break;
        }
    }
	 
    /**
     * Lifecycle form: always kind 3, with the callbacks as owner and the activity as payload.
     */
    public MultiTypeTask(LifecycleCallbacks owner, Activity payload) {

		super(owner.service ,true);
		this.kind = 3;
        this.owner = owner;
        this.payload = payload;
	}

	/**
     * Create a task for the measurement client.
     * 
     * @param owner The measurement client
     * @param payload the call argument
     * @param kind the task type
     */
    public MultiTypeTask(zzbs owner, Object payload, int kind) {

        super(owner ,true);
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }
}
