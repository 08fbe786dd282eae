/*
 * Main screen of a sound-profile app, holding the profile list, its toolbar icons, the overflow
 * menu and dialogs for adding, editing, importing, exporting and restoring profiles. Profiles and
 * plans live in static lists and maps on AppSettings, which this activity mutates and then
 * persists as JSON through saveProfilesToPrefs. onCreate wires the views, drag-to-reorder and ads,
 * counts launches and probes once whether ring and notification volumes are linked. onResume
 * refreshes policy access and ringer mode and registers a settings observer, which onPause
 * unregisters before saving profiles, plans and alarms.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dialogs.IconPickListener;
import dialogs.ProfileEditorActionListener;
import dialogs.ProfileSaveClickListener;
import dialogs.ToggleHelpOkListener;

import com.blogspot.fentaro.soundprofilestoggle.model.Plan;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import app.promo.AdFailureListener;
import app.promo.DeveloperPageOpener;
import app.promo.MarketClickListener;
import app.promo.TagLinkClickListener;
import app.promo.UpdateActivity;
import app.promo.UpdateCheckCallback;

import app.profiles.ui.PlanAdapter;
import app.profiles.ui.ProfileListAdapter;

import app.schedule.ProfileFragment;
import app.schedule.ScheduleFragment;
import app.schedule.SettingsFragment;

import app.util.AppSettings;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends UpdateActivity {

    public ImageView titleIcon;
    public TextView titleText;

    public androidx.appcompat.app.AlertDialog menuDialog;
    public boolean hasPolicyAccess;
    /**
     * Shows a message with a sample image, with an OK button handled by ToggleHelpOkListener. It
     * is reached from the menu's permit entry and from RingerModeListener when notification policy
     * access is missing.
     */
    public static void showToggleHelp(final MainActivity activity) {
        ImageView img = new ImageView(activity);
        img.setImageResource(R.drawable.samle);
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(R.string.switch_the_toggle)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new ToggleHelpOkListener(activity))
                .setView(img)
                .show();
    }

    public int launchCount;
    public int margin;
    public androidx.appcompat.app.AlertDialog profileDialog;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Builds the add/edit dialog from add_profile; a null p means a new profile, which picks the
     * title and button texts. The one-element iconIndex array is a mutable holder shared by
     * IconPickListener, the editor-action listener and the save button, so an icon tap is seen by
     * whichever path saves. The built dialog is kept in activity.profileDialog.
     */
    public static void showProfileDialog(final MainActivity activity, final Profile p) {
        android.view.ViewGroup v;
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.add_profile, null, false);

        TextView tv = view.findViewById(R.id.tvTitle);
        tv.setText(p == null ? R.string.new_profile : R.string.edit_sound_profile);
        final int[] iconIndex = new int[1];
        ImageView[] imgs = new ImageView[app.util.AppSettings.profileIcons.length];
        int[] ids = new int[]{R.id.imgs0, R.id.imgs1, R.id.imgs2, R.id.imgs3, R.id.imgs4, R.id.imgs5, R.id.imgs6, R.id.imgs7, R.id.imgs8, R.id.imgs9};
        IconPickListener clickListener = new IconPickListener(activity, imgs, iconIndex);
        // The highlighted icon is the profile's stored index, or the first icon for a new profile.
        int iconIdx = p == null ? 0 : p.getC();

        // Icons sit in up to 10 row layouts of 6 children each, and a row missing from the layout
        // is skipped. The flat index is row * 6 + child, so row 1, child 2 maps to icon 8.
        for (int row = 0; row < 10; row++) {
            v = view.findViewById(ids[row]);
            if (v == null) {
                continue;
            }
            for (int i = 0; i < v.getChildCount(); i++) {
                ImageView tmp = (ImageView) v.getChildAt(i);
                if (tmp != null) {
                    int index = (row * 6) + i;
                    if (index == iconIdx) {
                        tmp.setBackgroundResource(R.drawable.selected);
                    }
                    imgs[index] = tmp;
                    tmp.setImageResource(app.util.AppSettings.profileIcons[index]);
                    tmp.setOnClickListener(clickListener);
                }
            }
        }

        final EditText et = view.findViewById(R.id.etTitle);
        if (p != null) {
            et.setText(p.getT());
        }

        et.setOnEditorActionListener(new ProfileEditorActionListener(activity, p, et, iconIndex));

        // Enter on the keyboard and the Add/Edit button share the same text field and icon holder,
        // so both paths save the same values.
        dialogBuilder.setPositiveButton(p == null ? R.string.add : R.string.edit, new ProfileSaveClickListener(activity, p, et, iconIndex));
        dialogBuilder.setNegativeButton(R.string.cancel, null);

        dialogBuilder.setView(view);
        activity.profileDialog = dialogBuilder.create();
        activity.profileDialog.setCanceledOnTouchOutside(true);
        activity.profileDialog.show();
    }

    public NotificationManager notificationManager;

    /**
     * Returns whatever fragment currently fills R.id.container, or null if none. The toolbar
     * handlers use it to decide what a tap means.
     */
    public static androidx.fragment.app.Fragment currentFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public ImageView moreIcon;
    public ImageView backIcon;
    public ImageView addIcon;
    public ImageView doneIcon;

    /**
     * A null p creates a profile from the current audio state, appends it to the list and id map,
     * and persists at once. A non-null p is changed in place and only rebound to an open
     * ProfileFragment. It is written to prefs by a later saveProfilesToPrefs call, such as the one
     * in onPause.
     */
    public static void saveProfile(MainActivity activity, Profile p, String title, int iconIndex) {
        if (p == null) {
            p = app.util.AppSettings.createProfile(activity.audioManager, true);
            p.setT(title);
            p.setC(iconIndex);
            // The list is loaded from prefs first so the new profile is appended to the stored
            // profiles, not to a fresh list.
            if (app.util.AppSettings.profiles == null) {
                app.util.AppSettings.loadProfiles(activity, activity.prefs);
            }
            app.util.AppSettings.profiles.add(p);
            if (app.util.AppSettings.profileMap == null) {
                app.util.AppSettings.profileMap = new HashMap<>(app.util.AppSettings.profiles.size());
            }
            app.util.AppSettings.profileMap.put(p.getI(), p);
            activity.saveProfilesToPrefs();
            if (activity.profileAdapter != null) {
                activity.profileAdapter.updateSelectedProfile();
            }
        } else {
            p.setT(title);
            p.setC(iconIndex);
            androidx.fragment.app.Fragment fr = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fr instanceof ProfileFragment) {
                ((ProfileFragment) fr).bindProfile(p);
            }
        }
    }

    /**
     * A null title hides the text view instead of showing an empty string.
     */
    public void setTitleText(CharSequence title) {
        if (isFinishing()) {
            return;
        }
        if (titleText != null) {
            if (title != null) {
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the container's fragment, optionally on the back stack under the fragment's simple
     * class name. Any exception from the transaction is dropped, so the old fragment may stay on
     * screen.
     */
    public void showFragment(androidx.fragment.app.Fragment f, boolean backstack) {
        if (isFinishing()) {
            return;
        }
        try {
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, f);
            if (backstack) {
                String tag = f.getClass().getSimpleName();
                ft.addToBackStack(tag);
            }
            ft.commit();
            // Runs the replace right away, so a currentFragment call made just after this returns
            // the new fragment.
            fm.executePendingTransactions();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the how_to_html string as clickable HTML in a padded text view. It opens by itself on
     * the first launch and from the menu.
     */
    public final void showHowTo() {
        if (isFinishing()) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        // margin is set in onCreate after the first-launch check that may call this, so the
        // padding can still be 0 at that point.
        tv.setPadding(margin, margin, margin, margin);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String htmlAsString = getString(R.string.how_to_html);
        CharSequence htmlAsSpanned;
        if (htmlAsString == null) {
            htmlAsSpanned = new SpannableString("");
        } else {
            // The two-argument fromHtml exists only from API 24, and older devices use the
            // deprecated single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                htmlAsSpanned = android.text.Html.fromHtml(htmlAsString, Html.FROM_HTML_MODE_LEGACY);
            } else {
                htmlAsSpanned = android.text.Html.fromHtml(htmlAsString);
            }
        }
        tv.setText(htmlAsSpanned);
        dialogBuilder.setView(tv);
        dialogBuilder.show();
    }

    /**
     * Watches Settings.System, with descendants, while the activity is resumed. Any change there
     * re-syncs the adapter's volume bars.
     */
    public class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false skips changes made through this observer itself.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                // Exceptions from the sync are dropped so a settings change cannot crash the
                // observer's handler.
                if (profileAdapter != null) {
                    profileAdapter.syncVolumeBars();
                }
            } catch (Exception e) {

            }
        }
    }

    public View permitView;

    public View howToView;

    public View myAppsView;

    /**
     * Finds the profile with the same id as p and either removes it or replaces it. Only the first
     * match is affected. Both are persisted immediately, since a tap on a profile row reloads the
     * profiles from prefs.
     */
    public void updateProfile(Profile p, boolean remove) {
        if (p == null) {
            return;
        }
        if (AppSettings.profileMap == null) {
            // Note that profiles must already be loaded here, since its size is read with no null
            // check.
            AppSettings.profileMap = new HashMap<>(AppSettings.profiles.size());
        }
        // Profiles are matched by id, not by reference, so an edited copy replaces the stored
        // entry.
        for (int i = 0; i < AppSettings.profiles.size(); i++) {
            Profile tmp = AppSettings.profiles.get(i);
            if (tmp != null && tmp.getI() == p.getI()) {
                if (remove) {
                    AppSettings.profiles.remove(i);
                    AppSettings.profileMap.remove(p.getI());
                    saveProfilesToPrefs();
                } else {
                    AppSettings.profiles.set(i, p);
                    AppSettings.profileMap.put(p.getI(), p);
                    saveProfilesToPrefs();
                }
                break;
            }
        }
        // The snackbar shows after removing the last profile, or when no profile was there to
        // begin with.
        if (AppSettings.profiles == null || AppSettings.profiles.size() < 1) {
            Snackbar.make(recyclerView, getString(R.string.no_profiles), Snackbar.LENGTH_LONG).show();
        }
        if (remove) {
            // Reloading after a removal rebuilds the static list and map from what was just saved.
            app.util.AppSettings.loadProfiles(this, prefs);
        }
        if (profileAdapter != null) {
            profileAdapter.updateSelectedProfile();
        }
        // Plans that refer to this profile id are reset, or cleared on removal, and alarms are
        // then rebuilt from the updated plans.
        PlanAdapter planAdapter = new PlanAdapter(this);
        planAdapter.resetProfilePlans(p.getI(), remove);
        planAdapter.refreshAlarms(true, false, 0);
    }

    public ItemTouchHelper itemTouchHelper;

    /**
     * Copies the header/footer visibility flags into the adapter, refreshes the selection, then
     * reloads plans and reschedules their alarms.
     */
    public void reloadData() {
        if (profileAdapter != null) {
            profileAdapter.headerHidden = app.util.AppSettings.headerHidden;
            profileAdapter.footerHidden = app.util.AppSettings.footerHidden;
            profileAdapter.updateSelectedProfile();
        }
        app.util.AppSettings.loadPlans(this, prefs);
        app.util.AppSettings.rescheduleAlarms(this, prefs);
    }

    @Override
    public void loadSettings() { 
    	// moreIcon must already be looked up, as onCreate does before calling this, or the menu
    	// button handed to the superclass is null.
    	menuButton=moreIcon;
        super.loadSettings();
    }

    @Override
    public void showMenu() {
        try {
            if (menuDialog == null) {
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                dialogBuilder.setCancelable(true);
                View view = getLayoutInflater().inflate(R.layout.menu, null, false);

                view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissMenu();
                        showProfileDialog(MainActivity.this, null);
                    }
                });

                view.findViewById(R.id.imprt).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissMenu();
                        final MainActivity activity = MainActivity.this;

                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        dialogBuilder.setCancelable(true);

                        // The import dialog gives the positive button a null listener first, then
                        // replaces the button's own click handler after show(). getButton only
                        // returns a view once the dialog is shown. Because the default handler is
                        // replaced, the dialog no longer closes on its own, and
                        // ProfileImportListener gets the dialog and layout to validate the input
                        // before closing.
                        TextInputLayout til = new TextInputLayout(activity);
                        final TextInputEditText et = new TextInputEditText(activity);
                        et.setHint(R.string.hint_import_json);
                        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                        et.setMinLines(3);
                        til.addView(et);
                        dialogBuilder.setView(til);

                        dialogBuilder.setPositiveButton(R.string.ok, null);
                        dialogBuilder.setNeutralButton(R.string.cancel, null);

                        androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        btn.setOnClickListener(new ProfileImportListener(activity, et, dialog, til));
                        btn.setTextColor(Color.BLUE);
                        et.requestFocus();
                    }
                });

                view.findViewById(R.id.export).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissMenu();
                        final Activity activity = MainActivity.this;
                        // With no profiles there is nothing to share and the tap does nothing.
                        // Otherwise the whole list is serialized with Gson and offered as plain
                        // text to any app that handles ACTION_SEND.
                        if (AppSettings.profiles == null || AppSettings.profiles.size() < 1) {
                            return;
                        }
                        if (AppSettings.gson == null) {
                            AppSettings.gson = new Gson();
                        }
                        String json = AppSettings.gson.toJson(AppSettings.profiles);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, json);
                        sendIntent.setType("text/plain");
                        // Without this check, startActivity would throw when no app can receive
                        // plain text.
                        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(sendIntent);
                        }
                    }
                });

                view.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissMenu();
                        showFragment(new SettingsFragment(), true);
                    }
                });

                permitView = view.findViewById(R.id.askForPermit);
                permitView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissMenu();
                        showToggleHelp(MainActivity.this);
                    }
                });

                view.findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissMenu();
                        // Restores the six stream volumes kept in savedLevels, and only the ring
                        // change shows the system volume UI. Volumes set before a failing call
                        // stay changed. A SecurityException, which can come from changing ring
                        // volume without policy access, is reported in a toast, and other
                        // exceptions are dropped.
                        if (savedLevels == null || audioManager == null) {
                            return;
                        }
                        try {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedLevels.getM(), 0);
                            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedLevels.getR(), AudioManager.FLAG_SHOW_UI);
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedLevels.getA(), 0);
                            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedLevels.getN(), 0);
                            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedLevels.getL(), 0);
                            audioManager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, savedLevels.getE(), 0);
                        } catch (Exception ex) {
                            if (ex instanceof SecurityException) {
                                Toast.makeText(MainActivity.this, R.string.err_perm, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                howToView = view.findViewById(R.id.how_to);
                howToView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissMenu();
                        showHowTo();
                    }
                });

                myAppsView = view.findViewById(R.id.my_apps);
                myAppsView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissMenu();
                        openUrlOrFallback("market://search?q=pub:Sample%20Publisher", new DeveloperPageOpener(MainActivity.this));
                    }
                });
                dialogBuilder.setView(view);
                menuDialog = dialogBuilder.create();
                menuDialog.setCanceledOnTouchOutside(true);
            }

            // The permit entry is hidden on devices before Marshmallow or once policy access is
            // granted, so it only offers help while access is missing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || notificationManager.isNotificationPolicyAccessGranted()) {
                permitView.setVisibility(View.GONE);
            } else {
                permitView.setVisibility(View.VISIBLE);
            }

            menuDialog.show();

        } catch (Exception e) {

        }
    }

    public void dismissMenu() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Vector resources must be enabled before views inflate, so this comes ahead of
        // super.onCreate and setContentView.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpBase();
        // The 24-hour setting picks the alarm date pattern. The 12-hour branch also sets the
        // separate hour and AM/PM formats, while the timeline and 24-hour formats are set in both
        // cases.
        app.util.AppSettings.use24Hour = DateFormat.is24HourFormat(this);
        if (app.util.AppSettings.use24Hour) {
            app.util.AppSettings.alarmDateFormat = new SimpleDateFormat("yyyy MMMM dd EEEE HH:mm", Locale.getDefault());
        } else {
            app.util.AppSettings.alarmDateFormat = new SimpleDateFormat("yyyy MMMM dd EEEE hh:mm aa", Locale.getDefault());
            app.util.AppSettings.timeFormat12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
            app.util.AppSettings.amPmFormat = new SimpleDateFormat("aa", Locale.getDefault());
        }
        app.util.AppSettings.timelineTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        app.util.AppSettings.timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Notification channels exist only from Oreo. Creating a channel with an id that already
        // exists does not add a duplicate, so this runs on every launch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ScheduledSoundProfileChange",
                    getString(R.string.name_service_channel_alarm),
                    NotificationManager.IMPORTANCE_DEFAULT);

            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
            }
            notificationManager.createNotificationChannel(channel);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        backIcon = findViewById(R.id.imgTitleBack);
        titleIcon = findViewById(R.id.imgTitle);
        titleText = findViewById(R.id.tvTitle);

        moreIcon = findViewById(R.id.imgTitleMore);
        addIcon = findViewById(R.id.imgTitleAdd);
        doneIcon = findViewById(R.id.imgTitleDone);

        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View.OnClickListener titleClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title icon or text opens the edit dialog for the profile shown in
                // ProfileFragment, and does nothing on other screens.
                androidx.fragment.app.Fragment fragment = currentFragment(MainActivity.this);
                if (fragment instanceof ProfileFragment) {
                    Profile profile = ((ProfileFragment) fragment).profile;
                    if (profile == null) {
                        return;
                    }
                    showProfileDialog(MainActivity.this, profile);
                }
            }
        };

        titleIcon.setOnClickListener(titleClick);
        titleText.setOnClickListener(titleClick);

        addIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add icon adds a plan on the schedule screen and opens the new-profile dialog
                // on any other screen.
                androidx.fragment.app.Fragment fragment = currentFragment(MainActivity.this);
                if (fragment instanceof ScheduleFragment) {
                    ScheduleFragment scheduleFragment = (ScheduleFragment) fragment;
                    // Plans cycle through profiles by count. With 7 plans and 3 profiles the new
                    // plan gets 7 % 3 = 1. If either list is null or empty of profiles, 1 is used.
                    Plan plan = new Plan(AppSettings.plans != null && AppSettings.profiles != null && !AppSettings.profiles.isEmpty()
                            ? AppSettings.plans.size() % AppSettings.profiles.size() : 1);
                    AppSettings.plans.add(plan);
                    if (AppSettings.planMap == null) {
                        AppSettings.planMap = new HashMap<>();
                    }
                    AppSettings.planMap.put(plan.getI(), plan);
                    RecyclerView.Adapter adapter = scheduleFragment.planAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // The empty view shows only while the plan list has no items.
                        scheduleFragment.emptyView.setVisibility(scheduleFragment.planAdapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    showProfileDialog(MainActivity.this, null);
                }
            }
        });

        doneIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done saves the open profile editor, then pops it off the back stack, and this
                // order keeps the save from being lost. It does nothing outside ProfileFragment.
                androidx.fragment.app.Fragment fragment = currentFragment(MainActivity.this);
                if (fragment instanceof ProfileFragment) {
                    ProfileFragment profileFragment = (ProfileFragment) fragment;
                    profileFragment.saveProfile();
                    profileFragment.popSelf();
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // Rows can be dragged up or down, and swipe directions are 0, so swiping never starts.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Restores the elevation that ItemTouchHelper stored in the view tag while
                // dragging, then clears the tag and resets translation. Without this a dropped row
                // stays raised or offset.
                final View view = viewHolder.itemView;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                    if (originalElevation != null && originalElevation instanceof Float) {
                        ViewCompat.setElevation(view, (Float) originalElevation);
                    }
                    view.setTag(R.id.item_touch_helper_previous_elevation, null);
                }
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The ringer-mode, schedule and levels rows get no movement flags, so they cannot
                // be dragged. Other rows fall through to the superclass.
                if (viewHolder.getItemViewType() == ProfileListAdapter.VIEW_TYPE_RINGER_MODE
                        || viewHolder.getItemViewType() == ProfileListAdapter.VIEW_TYPE_SCHEDULE
                        || viewHolder.getItemViewType() == ProfileListAdapter.VIEW_TYPE_LEVELS) {
                    return 0;
                }

                return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Only profile rows trade places. Adapter positions count the header row, the
                // profile list does not.
                if (target.getItemViewType() != ProfileListAdapter.VIEW_TYPE_PROFILE) {
                    return false;
                }
                // With the header shown, adapter positions are one ahead of the list. Moving
                // adapter row 3 onto row 2 swaps profiles 2 and 1. Each step of a drag is saved
                // straight away.
                int offset = profileAdapter.headerHidden ? 0 : 1;
                int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
                Collections.swap(AppSettings.profiles, from - offset, to - offset);
                profileAdapter.notifyItemMoved(from, to);
                saveProfilesToPrefs();
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Swiping is off.
            }
        };

        itemTouchHelper = new ItemTouchHelper(callback);

        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter reports ringer-mode taps to RingerModeListener, which works on this
        // activity's fields.
        profileAdapter.listener = new RingerModeListener(this);
        recyclerView.setAdapter(profileAdapter);
        profileAdapter.headerHidden = app.util.AppSettings.headerHidden;
        profileAdapter.footerHidden = app.util.AppSettings.footerHidden;
        // Profiles are loaded into the static list after the adapter is attached.
        // updateSelectedProfile later in this method refreshes what is shown.
        app.util.AppSettings.loadProfiles(this, prefs);

        loadSettings();
        if (!isFinishing()) {
            if (restService == null) {
                createService();
            }
            // The update check runs only while the activity is not finishing, and it creates the
            // REST service on first use. The callback gets the package manager through a weak
            // reference.
            WeakReference<PackageManager> pack = new WeakReference<>(getPackageManager());
            restService.getVersion().enqueue(new UpdateCheckCallback(this, pack));

        }
        initPreferences();
        MobileAds.initialize(this);

        adContainer = findViewById(R.id.ads);
        imageView = findViewById(R.id.myAd);
        gifView = findViewById(R.id.myAdGif);
        overlayView = findViewById(R.id.myAdTxt);
        adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setAdListener(new AdFailureListener(this));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        if (imageView != null) {
            imageView.setOnClickListener(new TagLinkClickListener(this));
        }
        if (gifView != null) {
            gifView.setOnClickListener(new TagLinkClickListener(this));
        }
        if (gifView != null || imageView != null) {
            // The "ma" preference holds '|'-separated entries for the house ads. A missing value
            // gives an empty list, and rotateAd runs only if one of the ad image views exists.
            String mad = prefs.getString("ma", null);
            if (mad == null) {
                mainPairs = new ArrayList<>();
            } else {
                mainPairs = Arrays.asList(mad.split("\\|"));
            }
            rotateAd();
        }
        margin = (int) getResources().getDimension(R.dimen.margin);
        // Launch counter under key "s": 0 means first launch, which shows the how-to dialog. Later
        // launches store vibrate_on_ring_off as true if it was never set. The counter is
        // incremented and saved on every launch.
        launchCount = prefs.getInt("s", 0);

        if (launchCount < 1) {
            showHowTo();
        } else if (!prefs.contains("vibrate_on_ring_off")) {
            app.util.AppSettings.vibrateOnRingOff = true;
            prefs.edit().putBoolean("vibrate_on_ring_off", app.util.AppSettings.vibrateOnRingOff).apply();
        }
        launchCount++;
        prefs.edit().putInt("s", launchCount).apply();
        profileAdapter.updateSelectedProfile();
        
        // After 33 launches a rate prompt may appear 5678 ms later. It shows only while
        // ASK_FOR_RATE is true and sets that flag to false when shown, so each install sees the
        // prompt once. Cancelling is disabled, so the user must answer.
        if (launchCount > 33) {
            coordinatorLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (!isFinishing()) {
                        if (!askForRate) {
                            initPreferences();
                            askForRate = prefs.getBoolean("ASK_FOR_RATE", true);
                        }
                        if (askForRate) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(R.string.rate)
                                    .setPositiveButton(R.string.yes, new MarketClickListener(MainActivity.this))
                                    .setNeutralButton(R.string.no, null);
                            builder.setCancelable(false);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.action));
                            askForRate = false;
                            prefs.edit().putBoolean("ASK_FOR_RATE", false).apply();
                        }
                    }
                }
            }, 5678);
        }
        // Three cases: a stored true stays true; a stored false gives false; no stored value runs
        // the probe below to find out whether ring and notification volumes move together.
        app.util.AppSettings.ignoreNotification = prefs.getBoolean("ignore_notification", false);
        if (app.util.AppSettings.ignoreNotification) {
            app.util.AppSettings.ignoreNotification = true;
        } else if (!prefs.contains("ignore_notification")) {
            // Detect whether ring and notification volumes are linked on this device
            Boolean hasData = null;
            boolean sameLevels = false;
            probe:
            {
                if (audioManager == null) {
                    hasData = false;
                } else {
                    try {
                        int ringLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        int notLevel = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                        int maxRing = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                        int maxNot = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

                        // Levels that differ on equal scales, or match on different scales, show
                        // the streams are independent, and false is stored without touching any
                        // volume.
                        if ((ringLevel != notLevel && maxRing == maxNot) || (ringLevel == notLevel && maxRing != maxNot)) {
                            hasData = false;
                            break probe;
                        }
                        final int prevMode = audioManager.getRingerMode();
                        // In silent mode, changing ring volume needs policy access. Without it the
                        // probe stops with hasData still null, so the result is used for this
                        // session only and not stored, and the probe runs again on the next
                        // launch.
                        if (prevMode == AudioManager.RINGER_MODE_SILENT) {
                            if (notificationManager == null) {
                                notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                            }
                            hasPolicyAccess = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || notificationManager.isNotificationPolicyAccessGranted();
                            if (!hasPolicyAccess) {
                                break probe;
                            }
                        }
                        // The test level must differ from the current ring level. Examples: max 7
                        // and ring 5 gives 2; max 7 and ring 2 gives 7; max 3 and ring 2 gives 2,
                        // which equals ring and becomes 1.
                        int testLevel = maxRing;
                        if (ringLevel > maxRing / 2.0F) {
                            testLevel = 2;
                        }
                        if (testLevel == ringLevel) {
                            testLevel--;
                        }
                        // Ring is set to the test level, notification volume is read back, and
                        // ring is put back to its old level. Matching values mean the device links
                        // the two streams.
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, testLevel, 0);
                        sameLevels = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == testLevel;
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, ringLevel, 0);
                    } catch (Exception ex) {
                    }
                    // If the probe throws, sameLevels is still false, so false is stored.
                    hasData = sameLevels;
                }
            }
            if (hasData == null) {
                app.util.AppSettings.ignoreNotification = true;
            } else {
                app.util.AppSettings.ignoreNotification = hasData;
                prefs.edit().putBoolean("ignore_notification", app.util.AppSettings.ignoreNotification).apply();
            }
        } else {
            app.util.AppSettings.ignoreNotification = false;
        }
    }

    @Override
    public void onPause() {
        // Profiles and plans are saved before super.onPause, and the observer registered in
        // onResume is removed here so each resume registers just one. Plans are then written by
        // AppSettings and alarms rebuilt.
        saveProfilesToPrefs();
        if (settingsObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }
        super.onPause();
        app.util.AppSettings.savePlans(MainActivity.this, prefs);
        app.util.AppSettings.rescheduleAlarms(MainActivity.this, prefs);
    }

    public SettingsObserver settingsObserver;
    /**
     * Each visibility setter below ignores calls while finishing or before its view is found.
     */
    public void setAddIconVisible(boolean visible) {
        if (isFinishing()) {
            return;
        }
        if (addIcon != null) {
            addIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackIconVisible(boolean visible) {
        if (isFinishing()) {
            return;
        }
        if (backIcon != null) {
            backIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDoneIconVisible(boolean visible) {
        if (isFinishing()) {
            return;
        }
        if (doneIcon != null) {
            doneIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMoreIconVisible(boolean visible) {
        if (isFinishing()) {
            return;
        }
        if (moreIcon != null) {
            moreIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null icon hides the title image, and any other value is used as a drawable resource id.
     */
    public void setTitleIcon(Integer icon) {
        if (isFinishing()) {
            return;
        }
        if (titleIcon != null) {
            if (icon != null) {
                titleIcon.setImageResource(icon.intValue());
                titleIcon.setVisibility(View.VISIBLE);
            } else {
                titleIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        }
        // Policy access is always granted before Marshmallow. Without access, the adapter's ringer
        // mode is -1 instead of the real mode.
        hasPolicyAccess = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || notificationManager.isNotificationPolicyAccessGranted();
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
        }
        if (profileAdapter != null) {
            profileAdapter.ringerMode = hasPolicyAccess ? audioManager.getRingerMode() : -1;
            profileAdapter.updateSelectedProfile();

            profileAdapter.notifyDataSetChanged();

            profileAdapter.syncVolumeBars();
            // The observer is registered only when the adapter exists, and onPause's null check
            // matches that.
            settingsObserver = new SettingsObserver(new Handler());
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        }
        super.onResume();
    }

    /**
     * Writes profiles and plans together under the keys "profiles" and "plans". It does nothing
     * until prefs and AppSettings.gson are set.
     */
    public final void saveProfilesToPrefs() {
        if (prefs == null || AppSettings.gson == null) {
            return;
        }
        prefs.edit().putString("profiles", AppSettings.gson.toJson(AppSettings.profiles)).putString("plans", AppSettings.gson.toJson(AppSettings.plans)).apply();
    }

}
