/*
 * Settings screen built from the preferences XML. Color preferences open a picker dialog keyed by
 * the preference, and all other preference dialogs use the default. While resumed, the toolbar
 * shows a settings state. onViewStateRestored seeds the color keys and reveals conditional
 * switches. onStop reads the edited values back into AppSettings before it checks channels and
 * resets the toolbar.
 */
package app.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;
import com.rarepebble.colorpicker.ColorPreference;

import dialogs.ColorPickerDialog;
import app.autostart.AutoStartHelper;
import app.util.AppSettings;

/**
 * Shows R.xml.preferences. On stop it reloads AppSettings, makes sure at
 * least one channel stays enabled, and restores the main toolbar.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Obtained through AppSettings.getPrefs, passing the current value, and reused by
     * onViewStateRestored and onStop.
     */
    public SharedPreferences prefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflate the preferences XML and set it as the current screen
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * The picker dialog gets the preference key both as its "key" argument and as its fragment
     * tag, and it reports back to this fragment as its target.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof ColorPreference) {
            ColorPreference cp = (ColorPreference) preference;
            String key = cp.getKey();
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            dialog.setArguments(args);
            dialog.setTargetFragment(this, 0);
            FragmentManager fm = getFragmentManager();
            // Without a fragment manager no dialog is shown and the soft input mode is left alone.
            if (fm != null) {
                dialog.show(fm, cp.getKey());
                // The soft keyboard is asked to stay hidden while the picker is open.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } else {
            super.onDisplayPreferenceDialog(preference);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The inflated list gets a white background.
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    /**
     * Settings state: back icon, settings title, no title icon, and no more, add or done icons.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setBackIconVisible(true);
            mainActivity.setTitleIcon(null);
            mainActivity.setTitleText(getString(R.string.prefs));
            mainActivity.setMoreIconVisible(false);
            mainActivity.setAddIconVisible(false);
            mainActivity.setDoneIconVisible(false);
        }
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        prefs = AppSettings.getPrefs(getContext(), prefs);
        // color_bg and color_txt are overwritten with the colors AppSettings currently holds, so
        // the color preferences start from the values in use.
        prefs.edit()
                .putInt("color_bg", AppSettings.bgColor)
                .putInt("color_txt", AppSettings.textColor)
                .apply();

        try {
            // The auto-start warning switch is revealed only when the helper reports it is needed.
            // Any exception leaves its visibility as it was.
            if (AutoStartHelper.Companion.getInstance().isWarningNeeded(getContext(), false)) {
                SwitchPreferenceCompat switchPref = findPreference("warning_bar");
                if (switchPref != null) {
                    switchPref.setVisible(true);
                }
            }
        } catch (Exception ignored) {
        }

        // The notification switch is revealed only when notifications are not ignored.
        if(!AppSettings.ignoreNotification) {
            SwitchPreferenceCompat switchPref = findPreference("with_notification");
            if (switchPref != null) {
                switchPref.setVisible(true);
            }
        }

        /* Below is needed to set the proper icon on vibrate_on_ring_off option */
        final SwitchPreferenceCompat vibratePref = findPreference("vibrate_on_ring_off");
        vibratePref.setIcon(vibratePref.isChecked() ? R.drawable.ic_vibrate : R.drawable.ic_notifications_off);
        // The icon follows each toggle. Returning true lets the new value be stored.
        vibratePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setIcon((boolean) newValue ? R.drawable.ic_vibrate : R.drawable.ic_notifications_off);
                return true;
            }
        });
    }

    @Override
    public void onStop() {
        // Settings are loaded from the preferences first, so the channel check below sees the
        // values just edited.
        prefs = AppSettings.getPrefs(getContext(), prefs);
        AppSettings.loadSettings(prefs);
        // When no channel is enabled, fall back to the ring channel
        if (!(AppSettings.withMedia || AppSettings.withRing || AppSettings.withAlarm)
                && (AppSettings.ignoreNotification || !AppSettings.withNotification) && !AppSettings.withCall) {
            // Accessibility counts as a channel only on API 26 and above. Example: everything off
            // except accessibility on API 25 turns the ring channel on. The choice is written back
            // so it persists.
            if (!AppSettings.withAccessibility || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AppSettings.withRing = true;
                prefs.edit()
                        .putBoolean("with_ring", true)
                        .apply();
            }
        }

        //Restore old state
        if (getActivity() instanceof MainActivity && !getActivity().isFinishing()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setBackIconVisible(false);
            mainActivity.setTitleIcon(null);
            mainActivity.setTitleText(getString(R.string.app_name));
            mainActivity.setMoreIconVisible(true);
            mainActivity.setAddIconVisible(true);
            mainActivity.setDoneIconVisible(false);
            mainActivity.reloadData();
        }
        // The superclass runs last, after the settings have been saved and applied.
        super.onStop();
    }
}
