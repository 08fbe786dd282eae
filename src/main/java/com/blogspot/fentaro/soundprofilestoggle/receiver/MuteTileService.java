/*
 * Quick-settings tile that switches the device between its current sound levels and a silent
 * profile. When listening starts, the tile shows as muted only if the live levels match the silent
 * ones, and alarms, widgets, the notification and tiles are refreshed. A click while unmuted
 * captures the current levels into savedProfile and prefs under TILE_OLD, then applies the silent
 * profile. A click while muted restores savedProfile, or 70% of the current levels if none is
 * saved. Each apply's completion callback opens the do-not-disturb access screen.
 */
package com.blogspot.fentaro.soundprofilestoggle.receiver;

import static app.util.AppSettings.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

import app.profiles.ui.PlanAdapter;

/**
 * Mute tile service
 */
public class MuteTileService extends TileService {

	public SharedPreferences prefs;

	public Tile tile;
	public AudioManager audioManager;
	public Profile savedProfile;

	/**
	 * Opens the do-not-disturb access screen in a new task, as a service has none. If no activity
	 * handles it, a Toast is shown instead.
	 */
	public static void openPolicySettings(final MuteTileService service) {
		try {
			service.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (final Exception e) {
			Toast.makeText(service, R.string.err_lg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick() {
		super.onClick();

		tile = getQsTile();
		if (tile == null) {
			return;
		}

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		initGson();

		prefs = getPrefs(this, prefs);

		loadSettings(prefs);

		Profile p;
		// An active tile means muted, so this branch unmutes. The state and label flip before the
		// restore is applied.
		if (tile.getState() == Tile.STATE_ACTIVE) {
			tile.setState(Tile.STATE_INACTIVE);
			tile.setLabel(getString(R.string.mute));

			// A new service instance starts with savedProfile null, so the copy stored at mute
			// time is read back from prefs.
			if (savedProfile == null && prefs != null && gson != null) {
				final String json = prefs.getString("TILE_OLD", null);
				if (json != null) {
					savedProfile = gson.fromJson(json, Profile.class);
				}
			}

			// With nothing saved, each non-null current level is cut to 70% and truncated. For
			// example, 10 becomes 7 and 1 becomes 0.
			if (savedProfile == null) {
				savedProfile = createProfile(audioManager, false);

				// Scale the captured levels down to 70%

				if (savedProfile.getM() != null) {
					savedProfile.setM((int) (savedProfile.getM() * 0.7));
				}
				if (savedProfile.getR() != null) {
					savedProfile.setR((int) (savedProfile.getR() * 0.7));
				}
				if (savedProfile.getA() != null) {
					savedProfile.setA((int) (savedProfile.getA() * 0.7));
				}
				if (savedProfile.getN() != null) {
					savedProfile.setN((int) (savedProfile.getN() * 0.7));
				}
				if (savedProfile.getL() != null) {
					savedProfile.setL((int) (savedProfile.getL() * 0.7));
				}
				if (savedProfile.getE() != null) {
					savedProfile.setE((int) (savedProfile.getE() * 0.7));
				}
			}

			applyProfile(this, prefs, savedProfile, new CompletionCallback() {
				@Override
				public void onComplete() {
					openPolicySettings(MuteTileService.this);
				}
			});
		} else {
			tile.setState(Tile.STATE_ACTIVE);
			tile.setLabel(getString(R.string.muted));

			// The current levels are captured before silencing so the next click can restore them.
			savedProfile = createProfile(audioManager, false);

			p = silentProfile(audioManager, false);

			applyProfile(this, prefs, p, new CompletionCallback() {
				@Override
				public void onComplete() {
					openPolicySettings(MuteTileService.this);
				}
			});

			// The pre-mute levels are persisted so they outlive this service instance.
			if (prefs != null && gson != null) {
				prefs.edit().putString("TILE_OLD", gson.toJson(savedProfile)).apply();
			}
		}

		tile.updateTile();

		updateWidgets(this, prefs);
		updateNotification(this, prefs);
		updateTiles(this, prefs);
	}

	@Override
	public void onStartListening() {
		super.onStartListening();

		initGson();

		/*
		 * Initialize prefs
		 */
		prefs = getPrefs(this, prefs);

		loadSettings(prefs);

		tile = getQsTile();
		if (tile != null) {
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			final Profile current = createProfile(audioManager, false);
			final Profile silent = silentProfile(audioManager, false);
			// The tile state follows the actual device levels, not the last click, so changes made
			// elsewhere show correctly.
			if (levelsMatch(silent, current)) {
				tile.setState(Tile.STATE_ACTIVE);
				tile.setLabel(getString(R.string.muted));
			} else {
				tile.setState(Tile.STATE_INACTIVE);
				tile.setLabel(getString(R.string.mute));
			}
			tile.updateTile();
		}

		if (profiles == null) {
			loadProfiles(this, prefs);
		}

		new PlanAdapter(this).refreshAlarms(true, false, 0);

		updateWidgets(this, prefs);
		updateNotification(this, prefs);
		updateTiles(this, prefs);
	}
}
