/*
 * Lets the user set up a widget that shows the current volume of up to six audio streams, with
 * background and text colors. onCreate reads the widget id and marks the result as cancelled. It
 * then binds the views and wires every switch and color dialog to updateUi, which redraws a live
 * preview from the switches, the AudioManager levels and the colors held in AppSettings' static
 * fields. Apply saves the colors and this widget's six stream flags to prefs, pushes a RemoteViews
 * update through AppSettings.updateAudioWidget, and returns RESULT_OK. Cancel and back keep the
 * cancelled result.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import colorpicker.ColorPickerView;
import app.promo.BaseActivity;
import app.util.AppSettings;

import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider4;

public class Widget4ConfigureActivity extends BaseActivity {
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Read from the launching intent; it is appended to every per-widget pref key and returned in
	 * both result intents.
	 */
	public int appWidgetId;
	/**
	 * Read by updateUi for every stream level, so it is assigned just before the first updateUi
	 * call at the end of onCreate.
	 */
	public AudioManager audioManager;

	/**
	 * Root of the preview; updateUi paints it with the chosen background color.
	 */
	public View wrapView;
	// media
	public View mediaWrap;
	/**
	 * Each stream has a row wrapper and three images: the stream icon tinted with the text color,
	 * a base icon that swaps between on and off drawables, and a level overlay shown only when the
	 * volume is above zero.
	 */
	public ImageView mediaIcon, mediaBaseIcon, mediaLevelIcon;
	// alarm
	public View alarmWrap;
	public ImageView alarmIcon, alarmBaseIcon, alarmLevelIcon;
	// notification
	public View notifWrap;
	public ImageView notifIcon, notifBaseIcon, notifLevelIcon;
	// ringer
	public View ringWrap;
	public ImageView ringIcon, ringBaseIcon, ringLevelIcon;
	// call
	public View callWrap;
	public ImageView callIcon, callBaseIcon, callLevelIcon;
	// accessibility
	public View accWrap;
	public ImageView accIcon, accBaseIcon, accLevelIcon;

	// media
	public SwitchCompat mediaSwitch;
	// alarm
	public SwitchCompat alarmSwitch;
	// notification
	public SwitchCompat notifSwitch;
	// ringer
	public SwitchCompat ringSwitch;
	/**
	 * Shown only while both the notification and ringer switches are on.
	 */
	public TextView ringNotifText;
	// calls
	public SwitchCompat callSwitch;
	// accessibility
	public SwitchCompat accSwitch;

	/**
	 * Its parity picks which stream updateUi turns back on when the user clears every switch, so
	 * repeated clears alternate between media and ringer.
	 */
	public int toggleCount;
	public View pickBgLabel, pickBgView;
	public View pickTxtLabel, pickTxtView;
	public View cancelButton, applyButton;

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Repaints the color swatches and the preview, and forces at least one switch on. It is called
	 * from the check listener, from both color dialogs and once at the end of onCreate.
	 */
	public final void updateUi() {
		// Exits when the activity is closing or the swatches are not bound yet, because every
		// later line dereferences bound views.
		if (isFinishing() || pickBgView == null || pickTxtView == null)
			return;
		pickBgView.setBackgroundColor(AppSettings.bgColor);
		pickTxtView.setBackgroundColor(AppSettings.textColor);

		ringNotifText.setVisibility(notifSwitch.isChecked() && ringSwitch.isChecked() ? View.VISIBLE : View.GONE);

		// don't show a blank widget
		if (!(mediaSwitch.isChecked() ||
				alarmSwitch.isChecked() ||
				notifSwitch.isChecked() ||
				ringSwitch.isChecked() ||
				callSwitch.isChecked() ||
				accSwitch.isChecked())) {
			// With toggleCount 0 the media switch is re-checked, and with 1 the ringer is; the
			// count then moves to 1 or 2.
			if (toggleCount % 2 == 0) {
				mediaSwitch.setChecked(true);
			} else {
				ringSwitch.setChecked(true);
			}
			// setChecked above fires the check listener, which re-enters updateUi; that nested
			// call sees a checked switch, so only this outer call increments the counter before
			// redrawing again.
			toggleCount++;
		}

		wrapView.setBackgroundColor(AppSettings.bgColor);
		// A negative level hides the row, 0 shows the off base with no overlay, and a positive
		// level picks the overlay, e.g. 3 shows levelIcons[3].
		int vBar = AppSettings.getVolumeLevel(audioManager, AudioManager.STREAM_MUSIC);
		if (mediaSwitch.isChecked() && vBar >= 0) {
			mediaWrap.setVisibility(View.VISIBLE);
			mediaIcon.setColorFilter(AppSettings.textColor);
			// The base icon gets a fixed tint that does not follow the chosen text color.
			mediaBaseIcon.setColorFilter(0x80808080);
			if (vBar == 0) {
				mediaBaseIcon.setImageResource(R.drawable.ic_off_base);
				mediaLevelIcon.setVisibility(View.GONE);
			} else {
				mediaBaseIcon.setImageResource(R.drawable.ic_on_base);
				mediaLevelIcon.setVisibility(View.VISIBLE);
				mediaLevelIcon.setImageResource(AppSettings.levelIcons[vBar]);
				mediaLevelIcon.setColorFilter(AppSettings.textColor);
			}
		} else
			mediaWrap.setVisibility(View.GONE);

		// The alarm, notification, ringer and call rows below repeat the media pattern for their
		// own stream.
		vBar = AppSettings.getVolumeLevel(audioManager, AudioManager.STREAM_ALARM);
		if (alarmSwitch.isChecked() && vBar >= 0) {
			alarmWrap.setVisibility(View.VISIBLE);
			alarmIcon.setColorFilter(AppSettings.textColor);
			alarmBaseIcon.setColorFilter(0x80808080);
			if (vBar == 0) {
				alarmBaseIcon.setImageResource(R.drawable.ic_off_base);
				alarmLevelIcon.setVisibility(View.GONE);
			} else {
				alarmBaseIcon.setImageResource(R.drawable.ic_on_base);
				alarmLevelIcon.setVisibility(View.VISIBLE);
				alarmLevelIcon.setImageResource(AppSettings.levelIcons[vBar]);
				alarmLevelIcon.setColorFilter(AppSettings.textColor);
			}
		} else
			alarmWrap.setVisibility(View.GONE);

		vBar = AppSettings.getVolumeLevel(audioManager, AudioManager.STREAM_NOTIFICATION);
		if (notifSwitch.isChecked() && vBar >= 0) {
			notifWrap.setVisibility(View.VISIBLE);
			notifIcon.setColorFilter(AppSettings.textColor);
			notifBaseIcon.setColorFilter(0x80808080);
			if (vBar == 0) {
				notifBaseIcon.setImageResource(R.drawable.ic_off_base);
				notifLevelIcon.setVisibility(View.GONE);
			} else {
				notifBaseIcon.setImageResource(R.drawable.ic_on_base);
				notifLevelIcon.setVisibility(View.VISIBLE);
				notifLevelIcon.setImageResource(AppSettings.levelIcons[vBar]);
				notifLevelIcon.setColorFilter(AppSettings.textColor);
			}
		} else
			notifWrap.setVisibility(View.GONE);

		vBar = AppSettings.getVolumeLevel(audioManager, AudioManager.STREAM_RING);
		if (ringSwitch.isChecked() && vBar >= 0) {
			ringWrap.setVisibility(View.VISIBLE);
			ringIcon.setColorFilter(AppSettings.textColor);
			ringBaseIcon.setColorFilter(0x80808080);
			if (vBar == 0) {
				ringBaseIcon.setImageResource(R.drawable.ic_off_base);
				ringLevelIcon.setVisibility(View.GONE);
			} else {
				ringBaseIcon.setImageResource(R.drawable.ic_on_base);
				ringLevelIcon.setVisibility(View.VISIBLE);
				ringLevelIcon.setImageResource(AppSettings.levelIcons[vBar]);
				ringLevelIcon.setColorFilter(AppSettings.textColor);
			}
		} else
			ringWrap.setVisibility(View.GONE);

		vBar = AppSettings.getVolumeLevel(audioManager, AudioManager.STREAM_VOICE_CALL);
		if (callSwitch.isChecked() && vBar >= 0) {
			callWrap.setVisibility(View.VISIBLE);
			callIcon.setColorFilter(AppSettings.textColor);
			callBaseIcon.setColorFilter(0x80808080);
			if (vBar == 0) {
				callBaseIcon.setImageResource(R.drawable.ic_off_base);
				callLevelIcon.setVisibility(View.GONE);
			} else {
				callBaseIcon.setImageResource(R.drawable.ic_on_base);
				callLevelIcon.setVisibility(View.VISIBLE);
				callLevelIcon.setImageResource(AppSettings.levelIcons[vBar]);
				callLevelIcon.setColorFilter(AppSettings.textColor);
			}
		} else
			callWrap.setVisibility(View.GONE);

		// STREAM_ACCESSIBILITY exists only from API 26, so the row stays hidden on older systems.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vBar = AppSettings.getVolumeLevel(audioManager, AudioManager.STREAM_ACCESSIBILITY);
			if (accSwitch.isChecked() && vBar >= 0) {
				accWrap.setVisibility(View.VISIBLE);
				accIcon.setColorFilter(AppSettings.textColor);
				accBaseIcon.setColorFilter(0x80808080);
				if (vBar == 0) {
					accBaseIcon.setImageResource(R.drawable.ic_off_base);
					accLevelIcon.setVisibility(View.GONE);
				} else {
					accBaseIcon.setImageResource(R.drawable.ic_on_base);
					accLevelIcon.setVisibility(View.VISIBLE);
					accLevelIcon.setImageResource(AppSettings.levelIcons[vBar]);
					accLevelIcon.setColorFilter(AppSettings.textColor);
				}
			} else
				accWrap.setVisibility(View.GONE);
		} else {
			accWrap.setVisibility(View.GONE);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras there is no widget id, and the method stops before any layout or result
		// is set.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// A cancelled result is set first, so leaving by Back or Cancel tells the host the widget
		// was not configured.
		setResult(RESULT_CANCELED, intent);

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		setContentView(R.layout.activity_configure4);
		setUpBase();

		// Runs before any view is bound, so the first updateUi works from whatever AppSettings
		// holds after this call.
		AppSettings.loadSettings(prefs);

		wrapView = findViewById(R.id.wrap);
		// media
		mediaWrap = findViewById(R.id.wMedia);
		mediaIcon = findViewById(R.id.ivMedia);
		mediaBaseIcon = findViewById(R.id.ivMediaB);
		mediaLevelIcon = findViewById(R.id.ivMediaV);
		// alarm
		alarmWrap = findViewById(R.id.wAlarm);
		alarmIcon = findViewById(R.id.ivAlarm);
		alarmBaseIcon = findViewById(R.id.ivAlarmB);
		alarmLevelIcon = findViewById(R.id.ivAlarmV);
		// notification
		notifWrap = findViewById(R.id.wNotif);
		notifIcon = findViewById(R.id.ivNotif);
		notifBaseIcon = findViewById(R.id.ivNotifB);
		notifLevelIcon = findViewById(R.id.ivNotifV);
		// ringer
		ringWrap = findViewById(R.id.wRing);
		ringIcon = findViewById(R.id.ivRing);
		ringBaseIcon = findViewById(R.id.ivRingB);
		ringLevelIcon = findViewById(R.id.ivRingV);
		// calls
		callWrap = findViewById(R.id.wCall);
		callIcon = findViewById(R.id.ivCall);
		callBaseIcon = findViewById(R.id.ivCallB);
		callLevelIcon = findViewById(R.id.ivCallV);
		// accessibility
		accWrap = findViewById(R.id.wAcc);
		accIcon = findViewById(R.id.ivAcc);
		accBaseIcon = findViewById(R.id.ivAccB);
		accLevelIcon = findViewById(R.id.ivAccV);

		// media
		mediaSwitch = findViewById(R.id.swMedia);
		// alarm
		alarmSwitch = findViewById(R.id.swAlarm);
		// notification
		notifSwitch = findViewById(R.id.swNotif);
		// ringer
		ringSwitch = findViewById(R.id.swRing);
		ringNotifText = findViewById(R.id.tvRingNNotif);
		// calls
		callSwitch = findViewById(R.id.swCall);
		// accessibility
		accSwitch = findViewById(R.id.swAcc);

		// A single listener for all six switches; any toggle redraws the whole preview and re-runs
		// the "at least one on" rule.
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateUi();
			}
		};
		mediaSwitch.setOnCheckedChangeListener(checkListener);
		alarmSwitch.setOnCheckedChangeListener(checkListener);
		notifSwitch.setOnCheckedChangeListener(checkListener);
		ringSwitch.setOnCheckedChangeListener(checkListener);
		callSwitch.setOnCheckedChangeListener(checkListener);
		accSwitch.setOnCheckedChangeListener(checkListener);
		// Hidden below API 26 to match updateUi, which never shows the accessibility row there.
		accSwitch.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? View.GONE : View.VISIBLE);

		pickBgLabel = findViewById(R.id.tvPickBg);
		pickBgView = findViewById(R.id.vPickBg);
		pickTxtLabel = findViewById(R.id.tvPickTxt);
		pickTxtView = findViewById(R.id.vPickTxt);

		// Opens a picker preset to the current background color. OK writes AppSettings.bgColor
		// directly and redraws; the value reaches prefs only when Apply runs.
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
		// Same flow as the background picker, but for AppSettings.textColor.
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

		cancelButton = findViewById(R.id.btnCancel);
		applyButton = findViewById(R.id.btnApply);
		// Closes with the cancelled result set in onCreate.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget4);
				final Intent intent = new Intent(Widget4ConfigureActivity.this, WidgetProvider4.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

				prefs = AppSettings.getPrefs(Widget4ConfigureActivity.this, prefs);
				// The colors use keys without the widget id, while the stream flags get the id
				// appended, e.g. widget 17 stores its media flag under "w4m17".
				prefs.edit()
					.putInt("color_bg",      AppSettings.bgColor)
					.putInt("color_txt",     AppSettings.textColor)
					.putBoolean("w4m" + appWidgetId,  mediaSwitch.isChecked())		// media
					.putBoolean("w4a" + appWidgetId,  alarmSwitch.isChecked())		// alarm
					.putBoolean("w4n" + appWidgetId,  notifSwitch.isChecked())		// notification
					.putBoolean("w4r" + appWidgetId,  ringSwitch.isChecked())		// ringer
					.putBoolean("w4l" + appWidgetId,   callSwitch.isChecked())		// calls
					.putBoolean("w4e" + appWidgetId,    accSwitch.isChecked())		// accessibility
					.apply();

				final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Widget4ConfigureActivity.this);
				// getAudioState reads these prefs, so it has to run after the edit; apply()
				// updates the in-memory prefs at once, so the new flags are already visible here.
				AppSettings.updateAudioWidget(Widget4ConfigureActivity.this, appWidgetManager, appWidgetId, views, intent,
						AppSettings.getAudioState(appWidgetId, audioManager, prefs));

				Intent resultIntent = new Intent();
				resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// Returns the same widget id with RESULT_OK so the host keeps the widget.
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		// Assigned before the first updateUi, which needs it for every getVolumeLevel call.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		updateUi();
	}
}
