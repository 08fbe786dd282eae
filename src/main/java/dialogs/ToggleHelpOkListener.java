/*
 * Sends the user from the toggle help dialog to the system screen that grants Do-Not-Disturb
 * access.
 */
package dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;

/**
 * Opens the Do-Not-Disturb access screen, where the toggle help points.
 */
public class ToggleHelpOkListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ToggleHelpOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If no activity handles the intent, or the launch fails in any other way, a long toast is
        // shown instead of the exception escaping.
        try {
            activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        } catch (Exception e) {
            Toast.makeText(activity, R.string.err_lg, Toast.LENGTH_LONG).show();
        }
    }
}
