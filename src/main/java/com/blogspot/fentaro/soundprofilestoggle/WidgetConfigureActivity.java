/*
 * Lets the user set up a widget for one sound profile. The user picks a profile from a horizontal
 * list and chooses background and text colors, and a preview icon follows both. onCreate marks the
 * result as cancelled, loads settings and profiles if needed, preselects the first profile, and
 * wires the pickers and buttons. Apply saves the colors and the chosen profile's id under a
 * per-widget key, then asks AppSettings.updateWidget to draw the widget before returning
 * RESULT_OK.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import colorpicker.ColorPickerView;
import app.profiles.ui.ProfileAdapter;
import app.promo.BaseActivity;
import app.util.AppSettings;

import com.blogspot.fentaro.soundprofilestoggle.model.Profile;
import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider;

public class WidgetConfigureActivity extends BaseActivity {
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Put into widget mode; it reports taps through its listener, which updates selectedProfile
	 * and the preview.
	 */
	public ProfileAdapter mAdapter;

	public int appWidgetId;
	/**
	 * Null until a profile is chosen or preselected; Apply stores its id only when it is not null.
	 */
	public Profile selectedProfile;

	public View pickBgLabel, pickBgView;
	public View pickTxtLabel, pickTxtView;
	public View iconBg;
	public TextView iconText;
	public ImageView iconImage;

	public View btnCancel, btnApply;

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Repaints both swatches and the preview icon's background, tint and text color from
	 * AppSettings; it is called after each color dialog and at the end of onCreate.
	 */
	public final void updateUi() {
		if (isFinishing() || pickBgView == null || pickTxtView == null)
			return;

		pickBgView.setBackgroundColor(AppSettings.bgColor);
		pickTxtView.setBackgroundColor(AppSettings.textColor);
		if (iconBg != null) {
			iconBg.setBackgroundColor(AppSettings.bgColor);
		}

		if (iconText != null || iconImage != null) {
			iconImage.setColorFilter(AppSettings.textColor);
			iconText.setTextColor(AppSettings.textColor);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// A cancelled result is set first, so leaving without Apply reports the widget as not
		// configured.
		setResult(RESULT_CANCELED, intent);

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		setContentView(R.layout.activity_configure);
		setUpBase();

		AppSettings.loadSettings(prefs);

		iconBg = findViewById(R.id.iconBg);
		iconText = findViewById(R.id.tvIcon);
		iconImage = findViewById(R.id.imgIcon);

		pickBgLabel = findViewById(R.id.tvPickBg);
		pickBgView = findViewById(R.id.vPickBg);
		pickTxtLabel = findViewById(R.id.tvPickTxt);
		pickTxtView = findViewById(R.id.vPickTxt);

		// OK writes the picked color straight into AppSettings.bgColor and redraws; it reaches
		// prefs only when Apply runs. The text-color picker below follows the same flow.
		pickBgLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(v.getContext());
				final ColorPickerView picker = new ColorPickerView(v.getContext());
				picker.setColor(AppSettings.bgColor);
				b.setView(picker);
				b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override public void onClick(DialogInterface dialog, int which) {
						AppSettings.bgColor = picker.getColor();
						updateUi();
					}
				});
				b.setNegativeButton(R.string.cancel, null);

				b.show();
			}
		});
		pickTxtLabel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(v.getContext());
				final ColorPickerView picker = new ColorPickerView(v.getContext());
				picker.setColor(AppSettings.textColor);
				b.setView(picker);
				b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override public void onClick(DialogInterface dialog, int which) {
						AppSettings.textColor = picker.getColor();
						updateUi();
					}
				});
				b.setNegativeButton(R.string.cancel, null);

				b.show();
			}
		});

		btnCancel = findViewById(R.id.btnCancel);
		btnApply = findViewById(R.id.btnApply);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
				final Intent intent = new Intent(WidgetConfigureActivity.this, WidgetProvider.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

				prefs = AppSettings.getPrefs(WidgetConfigureActivity.this, prefs);
				prefs.edit()
					.putInt("color_bg",      AppSettings.bgColor)
					.putInt("color_txt",     AppSettings.textColor)
					.apply();

				// The profile id is saved per widget, e.g. widget 5 stores it under "w5"; with no
				// profile, the key is left unchanged.
				if (selectedProfile != null)
					prefs.edit()
						.putInt("w" + appWidgetId, selectedProfile.getI())
						.apply();
				// Called whether or not a profile was chosen; the saved colors and the RemoteViews
				// go to AppSettings.updateWidget together with selectedProfile.
				AppSettings.updateWidget(WidgetConfigureActivity.this, AppWidgetManager.getInstance(WidgetConfigureActivity.this), appWidgetId, views, intent, selectedProfile);

				Intent resultIntent = new Intent();
				resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		// Profiles are loaded only if AppSettings does not already hold a list.
		if (AppSettings.profiles == null) {
			AppSettings.loadProfiles(this, prefs);
		}

		mAdapter = new ProfileAdapter(this);
		// Uses the inherited layoutManager and recyclerView to show the profiles as a horizontal
		// strip.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mAdapter.widgetMode = true;
		recyclerView.setLayoutManager(layoutManager);
		mAdapter.listener = new ProfileAdapter.OnProfileSelectedListener() {
			@Override
			public void onProfileSelected(Profile profile) {
				if (profile == null)
					return;

				selectedProfile = profile;
				iconText.setText(selectedProfile.getT());
				// The profile's getC() value indexes AppSettings.profileIcons to choose the
				// preview image.
				iconImage.setImageResource(AppSettings.profileIcons[selectedProfile.getC()]);
			}
		};
		recyclerView.setAdapter(mAdapter);

		// The first profile in the list is preselected, so Apply works even if the user never taps
		// one; with an empty list, selectedProfile stays null.
		if (AppSettings.profiles != null && AppSettings.profiles.size() > 0) {
			selectedProfile = AppSettings.profiles.get(0);
			if (selectedProfile != null) {
				mAdapter.setSelectedId(selectedProfile.getI());
				iconText.setText(selectedProfile.getT());
				iconImage.setImageResource(AppSettings.profileIcons[selectedProfile.getC()]);
			}
		}
		updateUi();
	}
}
