/*
 * Handles actions from the schedule list for the fragment it holds: the delete confirmation, the
 * profile chooser and the status snackbar. Confirming a delete passes control to
 * DeletePlanClickListener, and choosing a profile passes it to PlanProfileListener. Both reach
 * back through the fragment field to the fragment's plan adapter and views. Each dialog is built
 * from the fragment's context, so these calls need the fragment to be attached.
 */
package app.schedule;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.SnackbarDismisser;
import app.profiles.ui.PlanAdapter;
import app.profiles.ui.ProfileAdapter;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.Plan;
import com.google.android.material.snackbar.Snackbar;

/**
 * Handles plan actions of the schedule list.
 */
public class PlanActionListener implements PlanAdapter.PlanActionListener {
	public final ScheduleFragment fragment;

	public PlanActionListener(@NonNull ScheduleFragment f) {
		fragment = f;
	}

	@Override
	public void showDeleteDialog(final Plan plan) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
		builder.setTitle(R.string.delete);
		builder.setIcon(R.drawable.ic_delete);
		builder.setMessage(R.string.delete_plan);
		// A null listener on the No button only closes the dialog.
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DeletePlanClickListener(this, plan));
		builder.show();
	}

	/**
	 * Lists the profiles; choosing one gives it to the plan through PlanProfileListener.
	 */
	@Override
	public void showProfileDialog(final Plan plan) {
		RecyclerView list = new RecyclerView(fragment.getContext());
		list.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
		ProfileAdapter adapter = new ProfileAdapter(fragment.getContext());
		// Marks the plan's current profile as selected in the list.
		adapter.setSelectedId(plan.getP());
		list.setAdapter(adapter);
		AlertDialog dialog = new AlertDialog.Builder(fragment.getContext())
				.setView(list)
				.setNegativeButton(R.string.cancel, null)
				.create();
		// The dialog is created before this listener because PlanProfileListener needs it to close
		// the chooser after a choice.
		adapter.listener = new PlanProfileListener(this, plan, dialog);
		dialog.show();
	}

	@Override
	public void showSnackbar(String text) {
		// No snackbar appears outside MainActivity, while the activity is finishing, or when it
		// has no coordinator layout.
		if (!(fragment.getActivity() instanceof MainActivity)) {
			return;
		}
		final MainActivity activity = (MainActivity) fragment.getActivity();
		if (activity.isFinishing()) {
			return;
		}
		if (activity.coordinatorLayout != null) {
			// The snackbar has indefinite length, and SnackbarDismisser is posted on the
			// coordinator layout to run after 4444 ms.
			final Snackbar snack = Snackbar.make(activity.coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE);

			final View view = snack.getView();
			if (view != null) {
				final TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
				// Lets long messages, such as the next alarm text, run to four lines.
				tv.setMaxLines(4);
			}
			snack.show();

			activity.coordinatorLayout.postDelayed(new SnackbarDismisser(activity, snack), 4444L);
		}
	}
}
