/*
 * Edits one sound profile with one seek bar per volume channel. onCreateView finds the views and
 * attaches listeners. onViewStateRestored then loads the profile from the JSON argument "p", or
 * builds one from the current system volumes, sizes each bar to its stream, shows only the
 * channels AppSettings enables, and wires the remaining buttons. A slider moved by hand sets the
 * music volume and plays a bell preview, and savedVolume carries the earlier music volume until
 * playback ends or the view is destroyed. Done and delete pass the profile to
 * MainActivity.updateProfile with false and true.
 */
package app.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

import app.util.AppSettings;

public class ProfileFragment extends BaseFragment {

    /**
     * Progress given to a shown channel whose profile value is null.
     */
    public static final int DEFAULT_PROGRESS = 0;

    public TextView doneButton;
    public TextView cancelButton;
    public TextView deleteButton;
    public View mediaLabel;
    public ImageView mediaIcon;
    public SeekBar mediaSeekBar;
    public View alarmLabel;
    public ImageView alarmIcon;
    public SeekBar alarmSeekBar;
    public View notifLabel;
    public ImageView notifIcon;
    public SeekBar notifSeekBar;
    public View ringLabel;
    public ImageView ringIcon;
    public SeekBar ringSeekBar;
    public TextView ringInfo;
    public View callLabel;
    public ImageView callIcon;
    public SeekBar callSeekBar;
    public View accessLabel;
    public ImageView accessIcon;
    public SeekBar accessSeekBar;
    /**
     * Null until onViewStateRestored or an earlier bindProfile call sets it. It is cleared again
     * after a delete, which turns saveProfile into a no-op.
     */
    public Profile profile;
    /**
     * Set in onViewStateRestored. The preview and onDestroyView use it, so no bar may be moved
     * before that call.
     */
    public AudioManager audioManager;
    public MediaPlayer player;
    /**
     * -1 means no volume is saved. Otherwise it holds the music volume from before the current
     * preview.
     */
    public int savedVolume = -1;
    /**
     * Stays 15 until onViewStateRestored replaces it with the music stream's maximum. Every bar's
     * position is scaled to this value.
     */
    public int maxVolume = 15;
    /**
     * All 0 unless the API level is 28 or higher. In that case they hold each stream's minimum
     * volume, which also becomes the bar's minimum.
     */
    public int mediaMin, alarmMin, notifMin, ringMin, callMin, accessMin;

    /**
     * Does nothing unless the user moved the bar and previews are enabled. Whichever channel's bar
     * moved, only the music stream volume changes, because the preview plays on that stream.
     */
    public static void setVolumeAndPreview(ProfileFragment fragment, SeekBar seekBar, int progress, boolean fromUser) {
        // Only the first move of a preview saves the volume. Later moves before completion keep
        // the original, so it is the one restored.
        if (fromUser && AppSettings.playSound) {
            //Remember the media volume so it can be restored after the preview
            if (fragment.savedVolume == -1)
            {
                fragment.savedVolume = fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            final int max = seekBar.getMax();
            // SeekBar.getMin exists only from API 26. Below that a bar always starts at 0.
            final int min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? seekBar.getMin() : 0;
            final int span = max - min;
            // Example: progress 5 on a 0..7 bar with maxVolume 15 gives round(5/7*15) =
            // round(10.71) = 11. With min 1 on O+, the span is 6 and round(4/6*15) = 10.
            int vol = Math.round((float)(progress - min) / span * fragment.maxVolume);
            // A flags value of 0 sets the volume without showing the system volume UI.
            fragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0); // do not show OSD

            // Built here on demand when none exists yet.
            if (fragment.player == null) {
                fragment.preparePreviewPlayer();
            }

            // A preview still playing is stopped and re-prepared so start plays it again from the
            // beginning. If either step throws, a fresh player replaces it.
            if (fragment.player.isPlaying()) {
                try {
                    fragment.player.stop();
                    fragment.player.prepare();
                } catch (Exception e) {
                    //TODO:report error?
                    fragment.preparePreviewPlayer();
                }
            }

            // If start fails, a new player replaces it. MediaPlayer.create returns it already
            // prepared, so it is started at once.
            try {
                fragment.player.start();
            } catch (Exception e) {
                //TODO:report error?
                fragment.preparePreviewPlayer();
                // On prepare this listener also stores the player in the fragment and starts it.
                fragment.player.setOnPreparedListener(new RingtonePreparedListener(fragment));
                fragment.player.start();
            }
        }
    }

    /**
     * Does nothing when preview is off. The player plays R.raw.bell2 on the music stream and
     * replaces the one held before, which is released.
     */
    public final void preparePreviewPlayer() {
        if (!AppSettings.playSound) return;
        if (player != null) player.release();
        player = MediaPlayer.create(getActivity(), R.raw.bell2); //TODO: change
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When the sound ends, the saved music volume is put back. savedVolume is reset even if
        // restoring it throws, so the next preview saves afresh.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (savedVolume > -1) {
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    } catch (Exception ignored) {
                    }
                }
                savedVolume = -1;
            }
        });
    }

    /**
     * A null argument is ignored. If a profile is already held, only its title and icon index are
     * copied, and the volumes the user set stay. onResume passes the held profile back in just to
     * refresh the toolbar.
     */
    public void bindProfile(Profile profile) {
        if (profile == null) return;
        if (this.profile == null) {
            this.profile = profile;
        } else {
            this.profile.setT(profile.getT());
            this.profile.setC(profile.getC());
        }

        if (!isActivityUnavailable() && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setBackIconVisible(true);
            // getC is used as an index into AppSettings.profileIcons, so it must lie within that
            // array.
            mainActivity.setTitleIcon(AppSettings.profileIcons[this.profile.getC()]);
            mainActivity.setTitleText(this.profile.getT());
            mainActivity.setMoreIconVisible(false);
            mainActivity.setAddIconVisible(false);
            mainActivity.setDoneIconVisible(true);
        }
    }

    /**
     * Only channels AppSettings enables are read from the bars, and hidden channels keep their
     * stored values. The notification test is the same one that decides whether its row is shown.
     */
    public final void saveProfile() {
        if (profile == null) return;

        if (AppSettings.withMedia)
            profile.setM(mediaSeekBar.getProgress());
        if (AppSettings.withRing)
            profile.setR(ringSeekBar.getProgress());
        if (AppSettings.withAlarm)
            profile.setA(alarmSeekBar.getProgress());
        if (!AppSettings.ignoreNotification && AppSettings.withNotification)
            profile.setN(notifSeekBar.getProgress());
        if (AppSettings.withCall)
            profile.setL(callSeekBar.getProgress());
        if (AppSettings.withAccessibility)
            profile.setE(accessSeekBar.getProgress());

        ((MainActivity) getActivity()).updateProfile(profile, false);
    }

    /**
     * All views are found here. onViewStateRestored runs later, so the listeners already exist
     * when it calls setProgress; those calls report fromUser false, which updates icons but plays
     * no preview.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        doneButton = view.findViewById(R.id.btnDone);
        cancelButton = view.findViewById(R.id.btnCancel);
        deleteButton = view.findViewById(R.id.btnDelete);
        mediaLabel = view.findViewById(R.id.tvMedia);
        mediaIcon = view.findViewById(R.id.imgMedia);
        mediaSeekBar = view.findViewById(R.id.sbMedia);
        ringLabel = view.findViewById(R.id.tvRing);
        ringIcon = view.findViewById(R.id.imgRing);
        ringSeekBar = view.findViewById(R.id.sbRing);
        ringInfo = view.findViewById(R.id.tvRingInfo);
        alarmLabel = view.findViewById(R.id.tvAlarm);
        alarmIcon = view.findViewById(R.id.imgAlarm);
        alarmSeekBar = view.findViewById(R.id.sbAlarm);
        notifLabel = view.findViewById(R.id.tvNotif);
        notifIcon = view.findViewById(R.id.imgNotif);
        notifSeekBar = view.findViewById(R.id.sbNotif);
        callLabel = view.findViewById(R.id.tvCall);
        callIcon = view.findViewById(R.id.imgCall);
        callSeekBar = view.findViewById(R.id.sbCall);
        accessLabel = view.findViewById(R.id.tvAcces);
        accessIcon = view.findViewById(R.id.imgAcces);
        accessSeekBar = view.findViewById(R.id.sbAcces);

        // Arrow keys move each bar one volume step.
        mediaSeekBar.setKeyProgressIncrement(1);
        ringSeekBar.setKeyProgressIncrement(1);
        alarmSeekBar.setKeyProgressIncrement(1);
        notifSeekBar.setKeyProgressIncrement(1);
        callSeekBar.setKeyProgressIncrement(1);
        accessSeekBar.setKeyProgressIncrement(1);

        //Set callbacks for all 6 seek bars.
        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final int minimum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? seekBar.getMin() : 0;
                // The icon shows the off state only while the bar sits at its minimum.
                mediaIcon.setImageResource(progress == minimum ? R.drawable.ic_music_off : R.drawable.ic_music);
                setVolumeAndPreview(ProfileFragment.this, seekBar, progress, fromUser);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        alarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolumeAndPreview(ProfileFragment.this, seekBar, progress, fromUser);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        notifSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final int minimum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? seekBar.getMin() : 0;
                notifIcon.setImageResource(progress == minimum ? R.drawable.ic_notification_off : R.drawable.ic_notification);
                setVolumeAndPreview(ProfileFragment.this, seekBar, progress, fromUser);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        ringSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //TODO: update icon
                final int min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? seekBar.getMin() : 0;
                // At the minimum the ringer is shown as vibrate, and the info text appears only if
                // showVibrateInfo is set.
                if (progress == min) {
                    ringIcon.setImageResource(R.drawable.ic_vibrate);
                    ringInfo.setVisibility(AppSettings.showVibrateInfo ? View.VISIBLE : View.GONE);
                } else {
                    ringInfo.setVisibility(View.GONE);
                    ringIcon.setImageResource(R.drawable.ic_ring);
                }
                ringIcon.setImageResource(progress == min ? R.drawable.ic_vibrate : R.drawable.ic_ring);
                setVolumeAndPreview(ProfileFragment.this, seekBar, progress, fromUser);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        callSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolumeAndPreview(ProfileFragment.this, seekBar, progress, fromUser);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        accessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolumeAndPreview(ProfileFragment.this, seekBar, progress, fromUser);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        //Save the slider values into the profile and close
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
                popSelf();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The preview player is made with the view and released with it. A preview cut short
        // this way puts the music volume back, as its end would.
        if (player != null) {
            player.release();
            player = null;
        }
        if (savedVolume > -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            savedVolume = -1;
        }
    }

    /**
     * Leaves the toolbar in the edit state while the screen is shown. A null profile leaves it
     * unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        //TODO: bind profile and notify if needed
        bindProfile(this.profile);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The argument is read only while no profile is held, so a profile kept across view
        // recreation is not replaced.
        if (getArguments() != null && this.profile == null) {
            String p = getArguments().getString("p");
            if (p == null) {
                // Without "p" the fragment closes and returns before audioManager and the bars are
                // set up.
                popSelf();
                super.onViewStateRestored(savedInstanceState);
                return;
            }
            // The shared Gson instance is created on first use.
            if (AppSettings.gson == null) AppSettings.initGson();
            this.profile = AppSettings.gson.fromJson(p, Profile.class);
        }

        super.onViewStateRestored(savedInstanceState);

        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Each bar's maximum is its own stream's maximum volume.
        mediaSeekBar.setMax(maxVolume);
        ringSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        alarmSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        notifSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        callSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));

        // The accessibility stream needs API 26. Below that the bar keeps its layout maximum.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            accessSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY));
        }

        mediaMin = alarmMin = notifMin = ringMin = callMin = accessMin = 0;

        // getStreamMinVolume needs API 28. On older levels every bar keeps a minimum of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mediaMin = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            alarmMin = audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM);
            notifMin = audioManager.getStreamMinVolume(AudioManager.STREAM_NOTIFICATION);
            ringMin = audioManager.getStreamMinVolume(AudioManager.STREAM_RING);
            callMin = audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL);
            accessMin = audioManager.getStreamMinVolume(AudioManager.STREAM_ACCESSIBILITY);
            mediaSeekBar.setMin(mediaMin);
            alarmSeekBar.setMin(alarmMin);
            notifSeekBar.setMin(notifMin);
            ringSeekBar.setMin(ringMin);
            callSeekBar.setMin(callMin);
            accessSeekBar.setMin(accessMin);
        }

        if (profile == null) { /* No profile given: create a new one */
            // The new profile is numbered one past the current count, e.g. 3 saved profiles give
            // number 4. With no list it gets 1.
            int nextNo = AppSettings.profiles != null ? AppSettings.profiles.size() + 1 : 1;
            profile = new Profile(nextNo);

            //Use actual values from system
            profile.setM(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            profile.setR(audioManager.getStreamVolume(AudioManager.STREAM_RING));
            profile.setA(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
            profile.setN(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
            profile.setL(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                profile.setE(audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
            }
        }

        // SeekBar.setProgress clamps to the bar's range, so a default of 0 shows as the minimum on
        // API 28 and above.
        if (AppSettings.withMedia) { //Audio channel
            if (profile.getM() == null) profile.setM(DEFAULT_PROGRESS);
            mediaSeekBar.setProgress(profile.getM());

            mediaLabel.setVisibility(View.VISIBLE);
            mediaIcon.setVisibility(View.VISIBLE);
            mediaSeekBar.setVisibility(View.VISIBLE);
        } else {
            mediaLabel.setVisibility(View.GONE);
            mediaIcon.setVisibility(View.GONE);
            mediaSeekBar.setVisibility(View.GONE);
        }

        if (AppSettings.withRing) { //Ringer
            if (profile.getR() == null) profile.setR(DEFAULT_PROGRESS);
            ringSeekBar.setProgress(profile.getR());

            ringLabel.setVisibility(View.VISIBLE);
            ringIcon.setVisibility(View.VISIBLE);
            ringSeekBar.setVisibility(View.VISIBLE);
        } else {
            ringLabel.setVisibility(View.GONE);
            ringIcon.setVisibility(View.GONE);
            ringSeekBar.setVisibility(View.GONE);
        }

        if (AppSettings.withAlarm) { //Alarm
            if (profile.getA() == null) profile.setA(DEFAULT_PROGRESS);
            alarmSeekBar.setProgress(profile.getA());

            alarmLabel.setVisibility(View.VISIBLE);
            alarmIcon.setVisibility(View.VISIBLE);
            alarmSeekBar.setVisibility(View.VISIBLE);
        } else {
            alarmLabel.setVisibility(View.GONE);
            alarmIcon.setVisibility(View.GONE);
            alarmSeekBar.setVisibility(View.GONE);
        }


        //Notification
        if (AppSettings.ignoreNotification || !AppSettings.withNotification) {
            notifLabel.setVisibility(View.GONE);
            notifIcon.setVisibility(View.GONE);
            notifSeekBar.setVisibility(View.GONE);
        } else {
            if (profile.getN() == null) profile.setN(DEFAULT_PROGRESS);
            notifSeekBar.setProgress(profile.getN());

            notifLabel.setVisibility(View.VISIBLE);
            notifIcon.setVisibility(View.VISIBLE);
            notifSeekBar.setVisibility(View.VISIBLE);
        }

        if (AppSettings.withCall) { //Call
            if (profile.getL() == null) profile.setL(DEFAULT_PROGRESS);
            callSeekBar.setProgress(profile.getL());

            callLabel.setVisibility(View.VISIBLE);
            callIcon.setVisibility(View.VISIBLE);
            callSeekBar.setVisibility(View.VISIBLE);
        } else {
            callLabel.setVisibility(View.GONE);
            callIcon.setVisibility(View.GONE);
            callSeekBar.setVisibility(View.GONE);
        }

        if (AppSettings.withAccessibility) {
            if (profile.getE() == null) profile.setE(DEFAULT_PROGRESS);
            accessSeekBar.setProgress(profile.getE());

            accessLabel.setVisibility(View.VISIBLE);
            accessIcon.setVisibility(View.VISIBLE);
            accessSeekBar.setVisibility(View.VISIBLE);
        } else {
            accessLabel.setVisibility(View.GONE);
            accessIcon.setVisibility(View.GONE);
            accessSeekBar.setVisibility(View.GONE);
        }

        //Ask for confirmation, then delete the profile and close
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // The dialog title is the delete_ string formatted with the profile's title.
                builder.setTitle(getString(R.string.delete_, profile.getT()));
                builder.setMessage(R.string.are_you_sure);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).updateProfile(profile, true);
                        profile = null;
                        popSelf();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        //Close without saving
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelf();
            }
        });

        // The preview player is built once the view exists, so the first move need not create it.
        preparePreviewPlayer();

        // Button tints are applied only on API levels above 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList color = ContextCompat.getColorStateList(getContext(), R.color.btn);
            doneButton.setBackgroundTintList(color);
            cancelButton.setBackgroundTintList(color);
            deleteButton.setBackgroundTintList(color);
        }
    }

}
