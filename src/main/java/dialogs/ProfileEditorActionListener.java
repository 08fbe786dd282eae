/*
 * Lets the keyboard's done key save the profile dialog and then close it, using the name typed and
 * the icon picked so far.
 */
package dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

/**
 * The keyboard's done action in the profile dialog: saves as the positive button does and closes
 * the dialog.
 */
public class ProfileEditorActionListener implements TextView.OnEditorActionListener {

    public final MainActivity activity;
    public final Profile profile;
    public final EditText title;
    public final int[] iconIndex;

    public ProfileEditorActionListener(MainActivity activity, Profile profile, EditText title, int[] iconIndex) {
        this.activity = activity;
        this.profile = profile;
        this.title = title;
        this.iconIndex = iconIndex;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves every other action to the view's default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // The text and iconIndex[0] are read at this moment, so the save uses the latest name and
        // the last icon tapped.
        MainActivity.saveProfile(activity, profile, title.getText().toString(), iconIndex[0]);
        // The dialog reference may be unset; the save has already happened either way.
        if (activity.profileDialog != null) {
            activity.profileDialog.dismiss();
        }
        return true;
    }
}
