/*
 * Drives a RecyclerView that shows an optional ringer-mode selector, one card per entry of
 * AppSettings.profiles, a schedule summary and an optional block of volume sliders. It lays these
 * out purely by position, from the two visibility flags and the profile count. Much of its state
 * is shared rather than owned. Profiles, plans and feature flags come from static AppSettings
 * fields, and the header and slider holders store their views in adapter fields, so binding and
 * syncVolumeBars work on whichever such holder was created last. User actions flow outward: ringer
 * icons call the AdapterListener, card, edit and drag-handle events reach MainActivity through a
 * RingerModeListener, and releasing a slider sets its stream volume, plays a preview through
 * previewVolume and recomputes the selected profile.
 */
package app.profiles.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.schedule.ProfileFragment;
import app.schedule.ScheduleFragment;
import app.util.AppSettings;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.RingerModeListener;
import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.ReloadCallback;
import com.blogspot.fentaro.soundprofilestoggle.model.Levels;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

/**
 * Adapter for the profile list.
 * <p>
 * Renders four types of items:
 * <ul>
 *   <li>{@link #VIEW_TYPE_RINGER_MODE} – the ringer-mode selector at the top of the list</li>
 *   <li>{@link #VIEW_TYPE_PROFILE} – a profile card</li>
 *   <li>{@link #VIEW_TYPE_SCHEDULE} – the schedule button</li>
 *   <li>{@link #VIEW_TYPE_LEVELS}   – the volume sliders at the bottom</li>
 * </ul>
 * <p>
 * The ringer-mode header and the volume sliders can be hidden through
 * {@link #headerHidden} and {@link #footerHidden}.
 * <p>
 * All adapter positions are zero-based.  When the header is visible the first profile
 * item is at position 1; use {@link #getProfile(int)} to convert between adapter
 * positions and profile list indices.
 */
public class ProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants returned by getItemViewType and dispatched on in onCreateViewHolder and
     * onBindViewHolder; getItemId maps the three non-profile types to the fixed ids -1, -2 and -3.
     */
    public static final int VIEW_TYPE_RINGER_MODE = 0;
    public static final int VIEW_TYPE_PROFILE = 1;
    public static final int VIEW_TYPE_SCHEDULE = 2;
    public static final int VIEW_TYPE_LEVELS = 3;

    /**
     * Receives the ringer mode picked in the header as an AudioManager RINGER_MODE constant. The
     * drag handle, schedule, profile and edit handlers also cast the listener to
     * RingerModeListener to reach its mainActivity, so those paths need that concrete type.
     */
    public interface AdapterListener {
        void setRingerMode(int mode);
    }

    // The LayoutInflater instance used to inflate item views
    public final LayoutInflater inflater;
    /**
     * Obtained once in the constructor; used to read stream volumes and ranges, to write volumes
     * from the sliders and the preview, and to restore the music volume after a preview.
     */
    public final AudioManager audioManager;

    // ------------------------------------------------------------------
    // Header / footer visibility
    // Set by the owner to hide the ringer-mode header and the volume sliders.
    // ------------------------------------------------------------------
    public boolean headerHidden;
    /**
     * Both flags change the item count and the view type at every position, so after changing
     * either the RecyclerView must be notified of a data set change before it can show the new
     * layout.
     */
    public boolean footerHidden;

    /**
     * Only read by the adapter when binding the header; clicking a ringer icon does not change it.
     * profileClickListener writes it from AudioManager.getRingerMode when policy access is
     * granted.
     */
    public int ringerMode = -1; // -1 = unknown, 0 = silent, 1 = vibrate, 2 = normal
    /**
     * Compared against each profile's getI() when binding, so every card with that id is drawn
     * selected; written by updateSelectedProfile and profileClickListener.
     */
    public int selectedProfileId = -1; // -1 = none, otherwise profile ID
    /**
     * May be null; every click and touch handler checks it first and does nothing without it.
     */
    public AdapterListener listener;

    /**
     * Assigned by the VolumeViewHolder constructor, so they stay null until the slider item is
     * first created and then point at the newest such holder's bars; syncVolumeBars treats a null
     * mediaSeekBar as the sign that none exists yet.
     */
    public SeekBar mediaSeekBar;
    public SeekBar alarmSeekBar;
    public SeekBar notifSeekBar;
    public SeekBar ringSeekBar;
    public SeekBar callSeekBar;
    public SeekBar accessSeekBar;

    /**
     * Preview player; null when sounds were off at construction, and then created on first use by
     * previewVolume.
     */
    public MediaPlayer player;
    /**
     * Music volume to put back when a preview ends; -1 means nothing is recorded. The completion
     * listener restores it and resets it to -1.
     */
    public int savedVolume = -1;
    /**
     * True from the start of a preview until it completes or fails to start; while set,
     * syncVolumeBars leaves the bars alone, so the temporary preview music level is not copied
     * onto the media bar.
     */
    public boolean adjustingVolume = false;
    /**
     * Top of the music volume scale that previewVolume maps every slider onto: a slider at its
     * maximum sets music volume 15.
     */
    public int volumeSteps = 15;

    /**
     * Header views, assigned by the RingerModeViewHolder constructor. onBindViewHolder styles
     * these fields rather than the holder it is given, and skips binding while the background,
     * info text or any icon is still null.
     */
    public TextView ringerModeInfoText;
    public View ringerModeBackground;
    public TextView ringerNormalText;
    public TextView ringerVibrateText;
    public TextView ringerSilentText;
    public ImageView ringerNormalIcon;
    public ImageView ringerVibrateIcon;
    public ImageView ringerSilentIcon;

    public ProfileListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Stable ids let RecyclerView keep track of items across notifyDataSetChanged, so
        // getItemId has to give each position a distinct id.
        setHasStableIds(true);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With sounds off, no player is created yet; previewVolume makes one once they are on.
        if (!AppSettings.playSound) {
            return;
        }
        createPlayer(context);
    }

    /**
     * Makes the player of the preview sound, which puts the music volume back when it ends.
     */
    public void createPlayer(Context context) {
        // Each call replaces player with a new MediaPlayer holding the bell sound;
        // MediaPlayer.create also prepares it, so start can be called on it directly.
        player = MediaPlayer.create(context, R.raw.bell2);
        // The preview is played as media (through AudioAttributes on API 26 and later, through the
        // stream type before that), so it sounds at the STREAM_MUSIC level that previewVolume sets
        // just before starting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restores the music volume recorded at the first preview of the run, ignoring any
                // failure. Both flags are reset either way, so the next preview records afresh and
                // syncVolumeBars resumes.
                if (savedVolume > -1) {
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    } catch (Exception e) {
                    }
                }
                savedVolume = -1;
                adjustingVolume = false;
            }
        });
    }

    // ------------------------------------------------------------------
    // RecyclerView.Adapter implementation
    // ------------------------------------------------------------------

    /**
     * Returns the total number of items: the optional header, the profiles,
     * the schedule button and the optional volume sliders.
     */
    @Override
    public int getItemCount() {
        // Starts at 1 for the schedule item, which is always present. Example: header and sliders
        // shown with three profiles gives 1 + 1 + 1 + 3 = 6 items; both hidden with profiles null
        // gives 1.
        int count = 1;
        if (!headerHidden) count++;
        if (!footerHidden) count++;
        return count + (AppSettings.profiles == null ? 0 : AppSettings.profiles.size());
    }

    /**
     * Provides a stable ID for each item based on its profile ID.
     * <p>
     * Header and footer items get fixed negative IDs.
     */
    @Override
    public long getItemId(int position) {
        // The three single items get fixed ids. A profile row uses its profile id. A profile
        // position with no matching profile falls back to -1000000 minus the position, e.g.
        // position 4 gives -1000004, well away from the fixed ids.
        int vt = getItemViewType(position);
        if (vt == VIEW_TYPE_RINGER_MODE) return -1;
        if (vt == VIEW_TYPE_SCHEDULE) return -2;
        if (vt == VIEW_TYPE_LEVELS) return -3;
        final Profile profile = getProfile(position);
        return profile != null ? profile.getI() : -1000000 - position;
    }

    /**
     * Returns the view type for the item at {@code position}.
     * <p>
     * The type is derived from position, the two visibility flags and the item count,
     * so this is safe to call even before {@link AppSettings#profiles} has been populated.
     */
    @Override
    public int getItemViewType(int position) {
        // Types are fixed from both ends: the header takes position 0, the last one or two
        // positions go to the schedule and sliders, and everything between is a profile. Example,
        // header and sliders shown with 3 profiles (count 6): 0 header, 1 to 3 profiles, 4
        // schedule, 5 sliders. With no profiles (count 3): 0 header, 1 schedule, 2 sliders, and no
        // position yields a profile.
        if (!headerHidden && position == 0) {
            return VIEW_TYPE_RINGER_MODE;
        }
        // With the sliders hidden the schedule item is the last position.
        if (footerHidden) {
            if (position == getItemCount() - 1) return VIEW_TYPE_SCHEDULE;
        } else {
            if (position == getItemCount() - 1) return VIEW_TYPE_LEVELS;
            if (position == getItemCount() - 2) return VIEW_TYPE_SCHEDULE;
        }
        return VIEW_TYPE_PROFILE;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Each of the three branches returns after binding, so only profile positions reach the
        // code after them.
        int vt = getItemViewType(position);

        if (vt == VIEW_TYPE_RINGER_MODE) {
            // vh is not used; the header is bound through the adapter's ringer fields, which
            // belong to the most recently created header holder.
            final RingerModeViewHolder vh = (RingerModeViewHolder) holder;
            if (ringerModeInfoText == null || ringerModeBackground == null ||
                    ringerNormalIcon == null || ringerVibrateIcon == null || ringerSilentIcon == null) {
                return;
            }
            // -1 marks an unknown mode: the header is greyed and shows the permission text instead
            // of the plain label.
            if (ringerMode == -1) {
                ringerModeBackground.setBackgroundColor(Color.LTGRAY);
                ringerModeInfoText.setText(R.string.ringer_mode_permission);
            } else {
                ringerModeBackground.setBackgroundColor(Color.WHITE);
                ringerModeInfoText.setText(R.string.ringer_mode);
            }
            // All backgrounds are cleared first, so only the current mode's icon ends up with the
            // selected drawable.
            ringerNormalIcon.setBackground(null);
            ringerVibrateIcon.setBackground(null);
            ringerSilentIcon.setBackground(null);

            // Each known mode marks exactly one icon and text pair as selected. For -1 or any
            // other value no case matches, so no icon gets the selected background and the
            // selected states keep whatever the previous bind set.
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    ringerNormalIcon.setBackground(null);
                    ringerVibrateIcon.setBackground(null);
                    ringerSilentIcon.setBackgroundResource(R.drawable.selected);
                    ringerNormalIcon.setSelected(false);
                    ringerVibrateIcon.setSelected(false);
                    ringerSilentIcon.setSelected(true);
                    ringerNormalText.setSelected(false);
                    ringerVibrateText.setSelected(false);
                    ringerSilentText.setSelected(true);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    ringerNormalIcon.setBackground(null);
                    ringerSilentIcon.setBackground(null);
                    ringerVibrateIcon.setBackgroundResource(R.drawable.selected);
                    ringerNormalIcon.setSelected(false);
                    ringerVibrateIcon.setSelected(true);
                    ringerSilentIcon.setSelected(false);
                    ringerNormalText.setSelected(false);
                    ringerVibrateText.setSelected(true);
                    ringerSilentText.setSelected(false);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    ringerVibrateIcon.setBackground(null);
                    ringerSilentIcon.setBackground(null);
                    ringerNormalIcon.setBackgroundResource(R.drawable.selected);
                    ringerNormalIcon.setSelected(true);
                    ringerVibrateIcon.setSelected(false);
                    ringerSilentIcon.setSelected(false);
                    ringerNormalText.setSelected(true);
                    ringerVibrateText.setSelected(false);
                    ringerSilentText.setSelected(false);
                    break;
            }
            return;
        } else if (vt == VIEW_TYPE_SCHEDULE) {
            ScheduleViewHolder vh = (ScheduleViewHolder) holder;
            // Day names are loaded on demand; their order defines the day index used in each
            // plan's days array.
            if (AppSettings.dayNames == null) {
                AppSettings.loadDayNames();
            }
            // selectedDays[i] becomes true when at least one plan that is on includes day i. With
            // plans null every entry stays false, and the summary becomes the off text.
            boolean[] selectedDays = new boolean[AppSettings.dayNames.length];
            if (AppSettings.plans != null) {
                for (int i = 0; i < AppSettings.dayNames.length; i++) {
                    for (int j = 0; j < AppSettings.plans.size(); j++) {
                        if (AppSettings.plans.get(j).isOn() && AppSettings.plans.get(j).days[i]) {
                            selectedDays[i] = true;
                        }
                    }
                }
            }
            // Indices 0 to 4 form the weekday group and 5 to 6 the weekend group, so seven entries
            // of selectedDays are read here.
            boolean hasWeekday = selectedDays[0] && selectedDays[1] && selectedDays[2] && selectedDays[3] && selectedDays[4];
            boolean hasWeekend = selectedDays[5] && selectedDays[6];
            StringBuilder schedule = new StringBuilder();
            // Builds the summary left to right, replacing a complete group with its label.
            // Example: days 0 to 5 on gives the weekday label; at i = 5 the weekend group is
            // incomplete, so ", " and dayNames[5] follow. Days 2, 5 and 6 on give dayNames[2],
            // then ", " and the weekend label, and the loop stops at 5. All seven on stops at once
            // with the everyday label.
            for (int i = 0; i < AppSettings.dayNames.length; i++) {
                if (hasWeekday && hasWeekend) {
                    schedule.append(inflater.getContext().getString(R.string.everyday));
                    break;
                } else {
                    if (hasWeekday && i < 5) {
                        if (i == 0) {
                            schedule.append(inflater.getContext().getString(R.string.weekday));
                        }
                    } else if (i == 5 && hasWeekend) {
                        if (schedule.length() > 0) {
                            schedule.append(", ");
                        }
                        schedule.append(inflater.getContext().getString(R.string.weekend));
                        break;
                    } else if (selectedDays[i]) {
                        if (schedule.length() > 0) {
                            schedule.append(", ");
                        }
                        schedule.append(AppSettings.dayNames[i]);
                    }
                }
            }
            // An empty summary means no active plan covers any day, and the off text is shown
            // instead.
            vh.descText.setText(schedule.length() < 1 ? inflater.getContext().getString(R.string.off) : schedule);
            return;
        } else if (vt == VIEW_TYPE_LEVELS) {
            final VolumeViewHolder vh = (VolumeViewHolder) holder;
            // A Profile is used only as a holder for the live stream volumes. The accessibility
            // level is read only on API 26 and later. The null checks below turn any level left
            // unset into 0.
            Levels levels = new Profile();
            levels.setM(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            levels.setA(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
            levels.setN(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
            levels.setR(audioManager.getStreamVolume(AudioManager.STREAM_RING));
            levels.setL(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                levels.setE(audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
            }
            // Each stream follows the same pattern. When its AppSettings flag is on, the bar (an
            // adapter field) takes the live volume and its label, icon and bar are shown.
            // Otherwise all three are set to gone and the bar's progress is left as it was.
            if (AppSettings.withMedia) {
                if (levels.getM() == null) levels.setM(0);
                // setProgress calls the bar's onProgressChanged with fromUser false when the value
                // changes, which is how the media, notification and ring icons follow the volume
                // on bind.
                mediaSeekBar.setProgress(levels.getM());
                vh.mediaLabel.setVisibility(View.VISIBLE);
                vh.mediaIcon.setVisibility(View.VISIBLE);
                mediaSeekBar.setVisibility(View.VISIBLE);
            } else {
                vh.mediaLabel.setVisibility(View.GONE);
                vh.mediaIcon.setVisibility(View.GONE);
                mediaSeekBar.setVisibility(View.GONE);
            }
            if (AppSettings.withAlarm) {
                if (levels.getA() == null) levels.setA(0);
                alarmSeekBar.setProgress(levels.getA());
                vh.alarmLabel.setVisibility(View.VISIBLE);
                vh.alarmIcon.setVisibility(View.VISIBLE);
                alarmSeekBar.setVisibility(View.VISIBLE);
            } else {
                vh.alarmLabel.setVisibility(View.GONE);
                vh.alarmIcon.setVisibility(View.GONE);
                alarmSeekBar.setVisibility(View.GONE);
            }
            // The notification slider is hidden while ignoreNotification is set, even if withNotification
            // is on.
            if (!AppSettings.ignoreNotification && AppSettings.withNotification) {
                if (levels.getN() == null) levels.setN(0);
                notifSeekBar.setProgress(levels.getN());
                vh.notifLabel.setVisibility(View.VISIBLE);
                vh.notifIcon.setVisibility(View.VISIBLE);
                notifSeekBar.setVisibility(View.VISIBLE);
            } else {
                vh.notifLabel.setVisibility(View.GONE);
                vh.notifIcon.setVisibility(View.GONE);
                notifSeekBar.setVisibility(View.GONE);
            }
            if (AppSettings.withRing) {
                if (levels.getR() == null) levels.setR(0);
                ringSeekBar.setProgress(levels.getR());
                vh.ringLabel.setVisibility(View.VISIBLE);
                vh.ringIcon.setVisibility(View.VISIBLE);
                ringSeekBar.setVisibility(View.VISIBLE);
            } else {
                vh.ringLabel.setVisibility(View.GONE);
                vh.ringIcon.setVisibility(View.GONE);
                ringSeekBar.setVisibility(View.GONE);
            }
            if (AppSettings.withCall) {
                if (levels.getL() == null) {
                    levels.setL(0);
                }
                callSeekBar.setProgress(levels.getL());
                vh.callLabel.setVisibility(View.VISIBLE);
                vh.callIcon.setVisibility(View.VISIBLE);
                callSeekBar.setVisibility(View.VISIBLE);
            } else {
                vh.callLabel.setVisibility(View.GONE);
                vh.callIcon.setVisibility(View.GONE);
                callSeekBar.setVisibility(View.GONE);
            }
            // Below API 26 the level is never read and becomes 0 here; the bar also keeps its
            // default range, because its maximum is set only on 26 and later.
            if (AppSettings.withAccessibility) {
                if (levels.getE() == null) levels.setE(0);
                accessSeekBar.setProgress(levels.getE());
                vh.accessLabel.setVisibility(View.VISIBLE);
                vh.accessIcon.setVisibility(View.VISIBLE);
                accessSeekBar.setVisibility(View.VISIBLE);
            } else {
                vh.accessLabel.setVisibility(View.GONE);
                vh.accessIcon.setVisibility(View.GONE);
                accessSeekBar.setVisibility(View.GONE);
            }
            return;
        }

        // Only profile positions get here.
        final ProfileViewHolder vh = (ProfileViewHolder) holder;
        Profile p = getProfile(position);

        // A profile position without a profile, which happens while AppSettings.profiles is null,
        // is shown blank.
        if (p == null) {
            vh.profileIcon.setImageDrawable(null);
            vh.nameText.setText("");
        } else {
            vh.nameText.setText(p.getT());
            // getC() indexes AppSettings.profileIcons, so it has to lie within that array's
            // bounds.
            vh.profileIcon.setImageResource(AppSettings.profileIcons[p.getC()]);

            // Stored on the itemView so profileClickListener can
            // retrieve it without needing a separate position lookup.
            vh.itemView.setTag(p);
            // The icon and the name both take the selected state, so the layout can highlight the
            // current profile in either.
            vh.nameText.setSelected(p.getI() == selectedProfileId);
            vh.profileIcon.setSelected(p.getI() == selectedProfileId);
        }
    }

    /**
     * Inflates the item view for the given {@code viewType}.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type gets its own layout. Creating a header or slider holder also points the
        // adapter's shared view fields at that holder's views.
        if (viewType == VIEW_TYPE_RINGER_MODE) {
            return new RingerModeViewHolder(inflater.inflate(R.layout.ringer_mode, parent, false));
        } else if (viewType == VIEW_TYPE_SCHEDULE) {
            return new ScheduleViewHolder(inflater.inflate(R.layout.item_btn_schedule, parent, false));
        } else if (viewType == VIEW_TYPE_LEVELS) {
            return new VolumeViewHolder(inflater.inflate(R.layout.item_levels, parent, false));
        }
        return new ProfileViewHolder(inflater.inflate(R.layout.item_profile, parent, false));
    }

    // ------------------------------------------------------------------
    // Profile lookup
    // ------------------------------------------------------------------

    /**
     * Converts an adapter {@code position} to the corresponding entry in {@link AppSettings#profiles}.
     * Accounts for the optional header offset.
     */
    public Profile getProfile(int position) {
        // Returns null for a null list, for the header position and for the schedule or slider
        // positions. Example, header shown with 3 profiles: position 1 gives index 0, position 3
        // gives index 2, and position 4 gives null.
        if (AppSettings.profiles == null) {
            return null;
        }
        if (headerHidden) {
            // No header: profile list is positioned directly from zero.
            return position >= 0 && position < AppSettings.profiles.size() ?
                    AppSettings.profiles.get(position) : null;
        }
        // Index 0 is the header; profile items start at 1.
        return position >= 1 && position <= AppSettings.profiles.size() ?
                AppSettings.profiles.get(position - 1) : null;
    }

    /**
     * Recomputes selectedProfileId from AppSettings.findCurrentProfileIndex, where -1 means no
     * profile is current, then rebinds every item. Without a context or with no profiles the id
     * keeps its old value, but the list is still redrawn.
     */
    public void updateSelectedProfile() {
        if (inflater != null && inflater.getContext() != null
                && AppSettings.profiles != null
                && AppSettings.profiles.size() > 0) {
            int currProfIndex = AppSettings.findCurrentProfileIndex(inflater.getContext());

            if (currProfIndex > -1) {
                selectedProfileId = AppSettings.profiles.get(currProfIndex).getI();
            } else {
                selectedProfileId = -1;
            }
        }
        notifyDataSetChanged();
    }

    /** Synchronizes volume SeekBars with current device volumes (skipped while the sliders are hidden or a preview is playing). */
    public void syncVolumeBars() {
        // A null mediaSeekBar means no slider holder exists yet; the other five bars are assigned
        // in the same constructor, so they are present too. All bars are updated, including those
        // hidden by their AppSettings flag.
        if (footerHidden || adjustingVolume || mediaSeekBar == null) {
            return;
        }
        mediaSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        alarmSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        notifSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        ringSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
        callSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // The accessibility stream is read only from API 26, matching where that bar gets its
        // maximum and listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            accessSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
        }
    }

    // ------------------------------------------------------------------
    // View holders
    // ------------------------------------------------------------------

    public final class ProfileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView profileIcon;
        public final TextView nameText;
        /**
         * Layouts may lack these two views; their listeners are attached only when both are found.
         */
        public final View editButton;
        public final View dragHandle;

        public ProfileViewHolder(View view) {
            super(view);
            profileIcon = view.findViewById(R.id.imgProf);
            nameText = view.findViewById(R.id.tvProf);
            editButton = view.findViewById(R.id.edit);
            dragHandle = view.findViewById(R.id.drag);

            // Every card sends clicks to the shared profileClickListener, which reads the card's
            // profile from the view tag set at bind time.
            view.setOnClickListener(profileClickListener);
            if (editButton != null && dragHandle != null) {
                editButton.setOnClickListener(editClickListener);

                // Start dragging as soon as the drag handle is touched.
                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Without a listener the touch is not consumed. With one, every event on
                        // the handle is consumed, and a drag starts on ACTION_DOWN when
                        // MainActivity has an ItemTouchHelper.
                        if (listener == null) {
                            return false;
                        } else {
                            final MainActivity main = ((RingerModeListener) listener).mainActivity;
                            if (main.itemTouchHelper != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                                main.itemTouchHelper.startDrag(ProfileViewHolder.this);
                            }
                            return true;
                        }
                    }
                });
            }
        }
    }

    public final class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public final View timeBackground;
        public final TextView descText;

        public ScheduleViewHolder(View view) {
            super(view);
            timeBackground = view.findViewById(R.id.vTimeBg);
            descText = view.findViewById(R.id.tvDesc);
            // Only the time background is clickable; it opens a new ScheduleFragment through
            // MainActivity.showFragment.
            timeBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        ((RingerModeListener) listener).mainActivity.showFragment(
                                new ScheduleFragment(), true);
                    }
                }
            });
        }
    }

    public final class RingerModeViewHolder extends RecyclerView.ViewHolder {
        public RingerModeViewHolder(View view) {
            super(view);
            // The views go into adapter fields rather than holder fields, so each newly created
            // header replaces the views that onBindViewHolder styles.
            ringerModeInfoText = view.findViewById(R.id.tvRingerModeInfo);
            ringerModeBackground = view.findViewById(R.id.vRingerModeBg);
            ringerNormalText = view.findViewById(R.id.tvRingerModeNormal);
            ringerVibrateText = view.findViewById(R.id.tvRingerModeVibrate);
            ringerSilentText = view.findViewById(R.id.tvRingerModeSilent);
            ringerNormalIcon = view.findViewById(R.id.ivRingerModeNormal);
            ringerVibrateIcon = view.findViewById(R.id.ivRingerModeVibrate);
            ringerSilentIcon = view.findViewById(R.id.ivRingerModeSilent);
            // Each icon only reports its mode to the listener; the adapter's highlight changes
            // only after the owner updates ringerMode and rebinds the header.
            ringerNormalIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null) {
                        if (listener != null) {
                            listener.setRingerMode(
                                    AudioManager.RINGER_MODE_NORMAL);
                        }
                    }
                }
            });
            ringerVibrateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null) {
                        if (listener != null) {
                            listener.setRingerMode(
                                    AudioManager.RINGER_MODE_VIBRATE);
                        }
                    }
                }
            });
            ringerSilentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null) {
                        if (listener != null) {
                            listener.setRingerMode(
                                    AudioManager.RINGER_MODE_SILENT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the tapped card's profile, taken from the Profile tag set by onBindViewHolder. If
     * AppSettings.applyProfile reports failure, nothing else happens.
     */
    public final View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || !(view.getTag() instanceof Profile)) {
                return;
            }
            final Profile profile = (Profile) view.getTag();
            if (listener == null) {
                return;
            }
            final MainActivity main = ((RingerModeListener) listener).mainActivity;
            if (!AppSettings.applyProfile(main, main.prefs, profile,
                    new ReloadCallback((RingerModeListener) listener))) {
                return;
            }
            // Profile correctly set
            if (main.profileAdapter != null) {
                if (AppSettings.profiles != null) {
                    // Saves the profile's list index, not its id, under "curr" and then reloads
                    // the profiles from preferences. The loop stops at the first match; if no
                    // entry has that id, nothing is saved.
                    for (int pos = 0; pos < AppSettings.profiles.size(); pos++) {
                        if (AppSettings.profiles.get(pos).getI() == profile.getI()) {
                            main.prefs.edit().putInt("curr", pos).apply();
                            AppSettings.loadProfiles(main, main.prefs);
                            break;
                        }
                    }
                }
                // Without policy access the ringer mode is not read and keeps its previous value.
                if (main.hasPolicyAccess) {
                    main.profileAdapter.ringerMode = main.audioManager.getRingerMode();
                }
                // The id is set directly instead of through updateSelectedProfile; then every item
                // is rebound and the bars are refreshed to the volumes the profile just applied.
                main.profileAdapter.selectedProfileId = profile.getI();
                main.profileAdapter.notifyDataSetChanged();
                main.profileAdapter.syncVolumeBars();
                // Close the activity
                if (AppSettings.closeOnSelect) {
                    main.finish();
                }
            }
        }
    };

    /**
     * Finds the profile through the edit button's direct parent, which must be the card view that
     * carries the tag from onBindViewHolder; if the button sits deeper in the layout, the click is
     * ignored.
     */
    public final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || !(view.getParent() instanceof View)
                    || !(((View) view.getParent()).getTag() instanceof Profile)) {
                return;
            }
            final Profile p = (Profile) ((View) view.getParent()).getTag();
            if (listener == null) {
                return;
            }
            final MainActivity main = ((RingerModeListener) listener).mainActivity;
            Fragment editFragment = new ProfileFragment();
            // Pass the serialized profile to the editor.
            if (p != null) {
                Bundle args = new Bundle();
                args.putString("p", p.toString());
                editFragment.setArguments(args);
            }
            // Go to Edit Profile fragment
            main.showFragment(editFragment, true);
        }
    };

    /**
     * Creating one points the adapter's six SeekBar fields at its bars, sets their ranges from
     * AudioManager and wires each bar to its stream; labels and icons stay per holder.
     */
    public final class VolumeViewHolder extends RecyclerView.ViewHolder {
        public View mediaLabel;
        public ImageView mediaIcon;
        public View alarmLabel;
        public ImageView alarmIcon;
        public View notifLabel;
        public ImageView notifIcon;
        public View ringLabel;
        public ImageView ringIcon;
        public View callLabel;
        public ImageView callIcon;
        public View accessLabel;
        public ImageView accessIcon;
        /**
         * Stream minimum volumes; they stay 0 below API 28, where getStreamMinVolume is not
         * called.
         */
        public int mediaMin = 0, alarmMin = 0, notifMin = 0, ringMin = 0, callMin = 0, accessMin = 0;

        public VolumeViewHolder(View view) {
            super(view);
            mediaLabel = view.findViewById(R.id.tvMedia);
            mediaIcon = view.findViewById(R.id.imgMedia);
            mediaSeekBar = view.findViewById(R.id.sbMedia);
            ringLabel = view.findViewById(R.id.tvRing);
            ringIcon = view.findViewById(R.id.imgRing);
            ringSeekBar = view.findViewById(R.id.sbRing);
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

            // Each bar's range is the stream's own volume index range, so a key press moves one
            // volume step.
            mediaSeekBar.setKeyProgressIncrement(1);
            ringSeekBar.setKeyProgressIncrement(1);
            alarmSeekBar.setKeyProgressIncrement(1);
            notifSeekBar.setKeyProgressIncrement(1);
            callSeekBar.setKeyProgressIncrement(1);
            accessSeekBar.setKeyProgressIncrement(1);
            // A bar's maximum is the stream's maximum index, so progress passes unchanged to
            // setStreamVolume as the index.
            mediaSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            ringSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            alarmSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            notifSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
            callSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                accessSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY));
            }
            // Minimums come from the streams only on API 28 and later. On 26 and 27 the bars keep
            // min 0, which is the value onProgressChanged then reads.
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
            mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The icon switches to the off image when the bar is at its minimum; below API
                    // 26 getMin is not called and 0 is used.
                    int min = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        min = seekBar.getMin();
                    }
                    if (progress == min) {
                        mediaIcon.setImageResource(R.drawable.ic_music_off);
                    } else {
                        mediaIcon.setImageResource(R.drawable.ic_music);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The volume is written only when a drag ends, not while the bar moves. An
                    // exception from setting the volume, the preview or the reselection ends the
                    // handler quietly and skips the remaining steps.
                    if (audioManager == null) {
                        return;
                    }
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                        previewVolume(ProfileListAdapter.this, seekBar);
                        // Refresh which profile is selected
                        updateSelectedProfile();
                    } catch (Exception ignored) {
                    }
                }
            });
            // The alarm and call bars change no icon while moving; only their release is handled.
            alarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (audioManager == null) {
                        return;
                    }
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, seekBar.getProgress(), 0);
                        previewVolume(ProfileListAdapter.this, seekBar);
                        updateSelectedProfile();
                    } catch (Exception ignored) {
                    }
                }
            });
            notifSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int min = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        min = seekBar.getMin();
                    }
                    if (progress == min) {
                        notifIcon.setImageResource(R.drawable.ic_notification_off);
                    } else {
                        notifIcon.setImageResource(R.drawable.ic_notification);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (audioManager == null) {
                        return;
                    }
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress(), 0);
                        previewVolume(ProfileListAdapter.this, seekBar);
                        updateSelectedProfile();
                    } catch (Exception ignored) {
                    }
                }
            });
            ringSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int min = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        min = seekBar.getMin();
                    }
                    if (progress == min) {
                        // At the minimum the ring icon shows the vibrate image instead of the ring
                        // image.
                        ringIcon.setImageResource(R.drawable.ic_vibrate);
                    } else {
                        ringIcon.setImageResource(R.drawable.ic_ring);
                    }
                    if (progress == min) {
                        ringIcon.setImageResource(R.drawable.ic_vibrate);
                    } else {
                        ringIcon.setImageResource(R.drawable.ic_ring);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (audioManager == null) {
                        return;
                    }
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, seekBar.getProgress(), 0);
                        previewVolume(ProfileListAdapter.this, seekBar);
                        updateSelectedProfile();
                    } catch (Exception ignored) {
                    }
                }
            });
            callSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (audioManager == null) {
                        return;
                    }
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress(), 0);
                        previewVolume(ProfileListAdapter.this, seekBar);
                        updateSelectedProfile();
                    } catch (Exception ignored) {
                    }
                }
            });
            // The accessibility bar gets a listener only on API 26 and later, matching where its
            // maximum is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                accessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (audioManager == null) {
                            return;
                        }
                        try {
                            audioManager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, seekBar.getProgress(), 0);
                            previewVolume(ProfileListAdapter.this, seekBar);
                            updateSelectedProfile();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Plays the bell at a music volume derived from the released slider's position, whichever
     * stream that slider controls. Nothing happens while playSound is off.
     */
    public static void previewVolume(ProfileListAdapter adapter, SeekBar seekBar) {
        if (!AppSettings.playSound) {
            return;
        }
        // Set first so syncVolumeBars stops copying device volumes to the bars while music sits at
        // a preview level; completion or a start failure clears it.
        adapter.adjustingVolume = true;
        // Only the first preview in a run records the music volume. Later previews leave it alone,
        // so the completion listener restores the level from before the first preview rather than
        // a preview level. A drag of the media slider records the level it has just set, so that
        // level is the one put back.
        if (adapter.savedVolume == -1 || seekBar == adapter.mediaSeekBar) {
            adapter.savedVolume = adapter.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Below API 26 the minimum is taken as 0 and the range is the maximum itself.
        int seekRange = seekBar.getMax();
        int seekMin = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekMin = seekBar.getMin();
            seekRange = seekBar.getMax() - seekMin;
        }
        // The progress above the slider minimum is scaled onto volumeSteps. Example: progress 5 on
        // a 0..7 bar gives 5 / 7 * 15 = 10.71, which rounds to 11. On a 1..7 bar, a progress of 1
        // gives 0 and a progress of 7 gives 15. A zero range makes the float division yield NaN or
        // infinity, which Math.round turns into 0 or Integer.MAX_VALUE.
        int volLevel = Math.round((float) (seekBar.getProgress() - seekMin) / seekRange * adapter.volumeSteps);
        // This changes the device music volume for the preview; the completion listener puts
        // savedVolume back afterwards.
        adapter.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volLevel, 0);
        // Covers an adapter that was built while sounds were off.
        if (adapter.player == null) {
            adapter.createPlayer(seekBar.getContext());
        }
        // A stopped MediaPlayer must be prepared before it can start again, so a playing preview
        // is stopped and re-prepared to restart the bell from the beginning. If that fails, the
        // flag is cleared and no sound plays.
        if (adapter.player.isPlaying()) {
            try {
                adapter.player.stop();
                adapter.player.prepare();
            } catch (Exception e) {
                adapter.adjustingVolume = false;
                return;
            }
        }
        try {
            // A failed start means the completion listener will never run, so the flag is cleared
            // here instead.
            adapter.player.start();
        } catch (Exception e) {
            adapter.adjustingVolume = false;
        }
    }
}
