/*
 * Turns text pasted into an import dialog into the app's profile list. The text is trimmed, cut to
 * start at its first '[', and parsed by Gson as a list of Profile. Empty text, a parse exception
 * or an empty list only reports an error. A non-empty list replaces the shared profiles and gets
 * unique IDs. It is then indexed by ID, saved to prefs, and the dialog is closed before the
 * activity reloads.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static app.util.AppSettings.*;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blogspot.fentaro.soundprofilestoggle.model.Profile;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Handles the import button: parses the pasted JSON into profiles and, only on success, replaces
 * the global list, stores it, closes the dialog and reloads.
 */
public class ProfileImportListener implements View.OnClickListener {

	public final MainActivity activity;
	public final TextInputEditText textInput;
	public final AlertDialog dialog;
	public final TextInputLayout layout;

	public ProfileImportListener(final MainActivity activity, final TextInputEditText textInput, final AlertDialog dialog, final TextInputLayout layout) {
		this.activity = activity;

		this.textInput = textInput;
		this.dialog    = dialog;
		this.layout    = layout;
	}

	@Override
	public void onClick(final View v) {
		String value = textInput.getText().toString().trim();

		class ImportErrorReporter {

			/**
			 * Reports nothing while the activity is finishing or its loaded flag is set. Otherwise
			 * it marks the input layout and shows a long Toast.
			 */
			final void reportError() {
				if (!activity.isFinishing() && !activity.loaded) {
					layout.setError(activity.getString(R.string.err_msg_json_empty));
					Toast.makeText(activity, R.string.err_import, Toast.LENGTH_LONG).show();
				}
			}
		}
		final ImportErrorReporter reporter = new ImportErrorReporter();

		if (TextUtils.isEmpty(value)) {
			reporter.reportError();
			return;
		}


		// Text before the first bracket is dropped, so "Profiles: [ ... ]" parses from the '['. An
		// index of 0 or -1 leaves the text unchanged.
		int index = value.indexOf("[");
		if (index > 0) {
			value = value.substring(index);
		}

		if (gson == null) {
			gson = new Gson();
		}

		List<Profile> list = null;
		try {
			list = gson.fromJson(value.trim(), new TypeToken<List<Profile>>() {}.getType());
		} catch (final Exception e) {
			reporter.reportError();

			return;
		}

		// An empty array keeps the current profiles and reports an error instead.
		if (list != null && list.size() >= 1) {
			profiles = list;
			// IDs are made unique before the map is built, so no two profiles share a key. Null
			// entries stay in the list but are kept out of the map.
			Profile.setAllIds(profiles);
			profileMap = new HashMap<Integer, Profile>(profiles.size());
			for (int pos = 0; pos < profiles.size(); pos++) {
				final Profile profile = profiles.get(pos);
				if (profile != null) {
					profileMap.put(Integer.valueOf(profile.getI()), profile);
				}
			}

			if (dialog != null) {
				dialog.dismiss();
			}

			// Stored at once: a tap on a profile row reloads the profiles from prefs.
			activity.saveProfilesToPrefs();
			activity.reloadData();

		} else {
			reporter.reportError();
		}
	}
}
