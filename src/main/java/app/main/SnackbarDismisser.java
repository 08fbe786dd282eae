/*
 * A Runnable meant to be posted for later: when it runs, it dismisses the snackbar it holds.
 */
package app.main;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Dismisses a snackbar that was shown without a fixed duration, unless the activity is finishing.
 */
public class SnackbarDismisser implements Runnable {

	public final Activity activity;
	public final Snackbar snack;

	public SnackbarDismisser(Activity activity, Snackbar snack) {
		this.activity = activity;
		this.snack = snack;
	}

	@Override
	public void run() {
		// Once the activity is finishing, the snackbar is left alone and goes away with the
		// activity.
		if (!activity.isFinishing()) {
			snack.dismiss();
		}
	}
}
