/*
 * Fragment that lists the schedule's plans. onCreateView only looks up the views. The adapter, its
 * PlanActionListener and the warning bar are set up in onViewStateRestored, and the actions in
 * this package rely on them through the public planAdapter and emptyView fields. onResume sets up
 * the MainActivity toolbar for this screen. onStop saves the plans, refreshes the matching row in
 * the activity's profile list, and turns the boot receiver on or off to match the plans.
 */
package app.schedule;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.autostart.AutoStartHelper;
import app.profiles.ui.PlanAdapter;
import app.util.AppSettings;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.receiver.BootReceiver;
import com.blogspot.fentaro.soundprofilestoggle.ui.NoPiaLinearLayoutManager;

import dev.doubledot.doki.ui.DokiActivity;

public class ScheduleFragment extends BaseFragment {
	public TextView emptyView;
	public TextView notWorkView;
	public TextView whyView;
	public RecyclerView recyclerView;
	public SharedPreferences preferences;
	/**
	 * Null until onViewStateRestored runs, which PlanProfileListener checks for.
	 */
	public PlanAdapter planAdapter;

	/**
	 * Fragments are recreated through this public no-argument constructor.
	 */
	public ScheduleFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
		notWorkView = rootView.findViewById(R.id.tvNotWork);
		whyView = rootView.findViewById(R.id.tvWhy);
		emptyView = rootView.findViewById(R.id.tvEmpty);
		recyclerView = rootView.findViewById(R.id.rv);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Toolbar changes apply only inside MainActivity and only when isActivityUnavailable
		// reports false.
		if (isActivityUnavailable() || !(getActivity() instanceof MainActivity)) {
			return;
		}
		final MainActivity activity = (MainActivity) getActivity();
		activity.setBackIconVisible(true);
		activity.setTitleIcon(null);
		activity.setTitleText(getString(R.string.time_scheduler));
		activity.setMoreIconVisible(false);
		activity.setAddIconVisible(true);
		activity.setDoneIconVisible(false);
	}

	/**
	 * Triggered when the Fragment is getting left.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isActivityUnavailable() || !(getActivity() instanceof MainActivity)) {
			return;
		}
		final MainActivity activity = (MainActivity) getActivity();
		// Stored now, so a later reload of the plans from prefs (a profile tap, the settings
		// screen) keeps the changes made here.
		AppSettings.savePlans(activity, activity.prefs);

		// Without the activity's profile adapter, neither the row refresh nor the boot receiver
		// update happens.
		if (activity.profileAdapter != null) {
			// The schedule row is the last row while the sliders row is hidden, else the one before
			// it: 5 items give 4 without the sliders and 3 with them.
			int scheduleRow = activity.profileAdapter.getItemCount() - (AppSettings.footerHidden ? 1 : 2);
			// Only that one row is rebound, with a null payload.
			activity.profileAdapter.notifyItemRangeChanged(scheduleRow, 1, null);

			// The boot receiver stays enabled only while an active plan has a day selected
			boolean keepServiceAlive = false;
			for (int i = 0; i < AppSettings.plans.size(); i++) {
				// break leaves only the day loop. The outer loop keeps checking the other plans,
				// but none of them can turn the flag back off.
				if (AppSettings.plans.get(i).isOn())
					for (int d = 0; d < 7; d++) {
						if (AppSettings.plans.get(i).days[d]) {
							keepServiceAlive = true;
							break;
						}
					}
			}

			ComponentName receiver = new ComponentName(activity, BootReceiver.class);
			PackageManager pm = activity.getPackageManager();

			// DONT_KILL_APP keeps the app's process running while the receiver's state changes.
			pm.setComponentEnabledSetting(receiver,
				keepServiceAlive ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		preferences = AppSettings.getPrefs(getContext(), preferences);

		final NoPiaLinearLayoutManager noPia = new NoPiaLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(noPia);
		// A new adapter is made each time the view state is restored, replacing any earlier one in
		// planAdapter.
		planAdapter = new PlanAdapter(getContext());
		recyclerView.setAdapter(planAdapter);

		// Visibility is set from the item count right after the adapter is built, and
		// DeletePlanClickListener updates it after each delete.
		emptyView.setVisibility(
			planAdapter.getItemCount() < 1 ? View.VISIBLE : View.GONE
		);

		planAdapter.listener = new PlanActionListener(this);
		planAdapter.refreshAlarms(false, true, 0);

		// Tapping the warning bar explains it and offers three choices: open the autostart
		// settings, read more, or hide the bar.
		notWorkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
				dialogBuilder.setTitle(R.string.may_not_work);
				dialogBuilder.setIcon(R.drawable.ic_warning);
				dialogBuilder.setMessage(R.string.why_not_working);
				dialogBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When openSettings returns false or throws, the DokiActivity screen opens
						// instead.
						try {
							if (!AutoStartHelper.Companion.getInstance().openSettings(getContext(), true, true))
								DokiActivity.Companion.start(getContext());
						} catch (Exception e) {
							DokiActivity.Companion.start(getContext());
						}
					}
				});
				dialogBuilder.setNegativeButton(R.string.more, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DokiActivity.Companion.start(getContext());
					}
				});
				dialogBuilder.setNeutralButton(R.string.hide_bar, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						notWorkView.setVisibility(View.GONE);
						whyView.setVisibility(View.GONE);
						// Stored as false so that on later visits the check below is skipped and
						// both views stay as the layout set them.
						preferences.edit().putBoolean("warning_bar", false).apply();
					}
				});
				dialogBuilder.show();
			}
		});
		// warning_bar defaults to true, so the check runs until the user hides the bar.
		if (preferences.getBoolean("warning_bar", true))
			try {
				// If isWarningNeeded throws, the empty catch leaves both views as the layout set
				// them. Otherwise both views follow its result.
				boolean warningNeeded = AutoStartHelper.Companion.getInstance().isWarningNeeded(getContext(), false);
				notWorkView.setVisibility(warningNeeded ? View.VISIBLE : View.GONE);
				whyView.setVisibility(warningNeeded ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
			}
	}

}
