/*
 * Gives subclasses shared fields and one set-up step, setUpBase, which resolves the preferences
 * and finds the RecyclerView with id list. Only an UpdateActivity also loads the options into
 * AppSettings, records six stream levels in savedLevels and builds the profile list adapter. The
 * layout manager is only created here.
 */
package app.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.Levels;

import app.profiles.ui.ProfileListAdapter;
import app.util.AppSettings;

/**
 * Base of the app's screens: the preferences, the options and the list of the layout.
 */
public class BaseActivity extends AppCompatActivity {

	public SharedPreferences prefs;
	public AudioManager audioManager;
	public ProfileListAdapter profileAdapter;
	public RecyclerView recyclerView;
	public LinearLayoutManager layoutManager;
	/** The stream levels when the main screen started; the menu's restore puts them back. */
	public Levels savedLevels;
	public boolean loaded;

	/**
	 * Runs after setContentView. The main screen also gets its audio manager, its levels and the
	 * profile list adapter, which reads the options loaded here.
	 */
	public void setUpBase() {
		// Keeps prefs if a subclass set it before this call; otherwise the default preferences are
		// used.
		prefs = AppSettings.getPrefs(this, prefs);
		recyclerView = findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(this);
		// instanceof ties the extra work to UpdateActivity and its subclasses; other screens leave
		// audioManager, savedLevels and profileAdapter null.
		if (this instanceof UpdateActivity) {
			AppSettings.loadSettings(prefs);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Read on each setUpBase call, so savedLevels holds the levels as they were before
			// this screen applies any profile.
			savedLevels = new Levels();
			savedLevels.setM(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			savedLevels.setR(audioManager.getStreamVolume(AudioManager.STREAM_RING));
			savedLevels.setA(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
			savedLevels.setN(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			savedLevels.setL(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			savedLevels.setE(audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
			profileAdapter = new ProfileListAdapter(this);
		}
	}
}
