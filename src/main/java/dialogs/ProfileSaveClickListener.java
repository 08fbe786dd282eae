/*
 * Saves the profile dialog's contents when its positive button is pressed.
 */
package dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

/**
 * The profile dialog's positive button: saves the name and the chosen icon.
 */
public class ProfileSaveClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Profile profile;
    public final EditText title;
    /**
     * Read at click time, so the icon tapped last is the one saved.
     */
    public final int[] iconIndex;

    public ProfileSaveClickListener(MainActivity activity, Profile profile, EditText title, int[] iconIndex) {
        this.activity = activity;
        this.profile = profile;
        this.title = title;
        this.iconIndex = iconIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored; the typed name and the picked icon go to saveProfile
        // together.
        MainActivity.saveProfile(activity, profile, title.getText().toString(), iconIndex[0]);
    }
}
