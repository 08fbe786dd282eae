package app.measurement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;

/**
 * Forwards activity lifecycle events to the measurement service
 * on the client's executor.
 */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	/**
	 * The measurement client
	 */
	public final zzbs service;

	/**
	 * @see Application.ActivityLifecycleCallbacks#onActivityCreated(Activity,
	 *      Bundle)
	 * @param activity The target activity
	 * @param savedState The saved instance state of the activity
	 */
	@Override
	public final void onActivityCreated(Activity activity, Bundle savedState) {

		// Each callback only queues a task on service.c and returns. The service call runs later
		// on that executor.
		service.c.execute(new ActivityCreatedTask(this, savedState, activity));
	}

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityDestroyed(Activity)
     */
	@Override
	public final void onActivityDestroyed(Activity activity) {

		service.c.execute(new ActivityDestroyedTask(this, activity));
	}

	/**
     * @see Application.ActivityLifecycleCallbacks#onActivityPaused(Activity)
     */
	@Override
	public final void onActivityPaused(Activity activity) {

		service.c.execute(new ActivityPausedTask(this, activity));
	}

	/**
     * @see Application.ActivityLifecycleCallbacks#onActivityResumed(Activity)
     */
	@Override
	public final void onActivityResumed(Activity activity) {

		service.c.execute(new InterceptorOrActivityResumeTask(this, activity));
	}

	/**
     * @see Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState(Activity, Bundle)
     */
	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outBundle) {

		// The only callback that waits for its task, because the state must be in outBundle before
		// this method returns.
		zzn result = new zzn();

		service.c.execute(new UserPropertyOrSaveStateTask(this, activity, result));
		// Waits up to 50 ms for the state to save.
		Bundle params = result.zzd(50L);

		// A null result leaves outBundle unchanged.
		if (params != null) {
			outBundle.putAll(params);
		}
	}

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityStarted(Activity)
     */
	@Override
	public final void onActivityStarted(Activity activity) {

		service.c.execute(new DefaultParamsOrActivityTask(this, activity));
	}

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityStopped(Activity)
     */
	@Override
	public final void onActivityStopped(Activity activity) {

		// A MultiTypeTask built from an activity runs the onActivityStopped call.
		service.c.execute(new MultiTypeTask(this, activity));
	}

	/**
	 * service.c must be set before any callback fires.
	 */
	public LifecycleCallbacks(zzbs service) {

		this.service = service;
	}
}
