/*
 * Checks the dialogs reached from MainActivity's title bar and overflow menu. These cover creating
 * and renaming profiles, importing and exporting profile JSON, restoring the levels captured at
 * start, the how-to, other-apps, permission and rate entries, and drag reordering of profile rows.
 * Outgoing intents are read from Robolectric's started-activity queue, and resolves first
 * registers a handler so that startActivity finds a target. Each test changes prefs and
 * AppSettings through the UI, then reads them back to prove the change was stored.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.TWO;
import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.row;
import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.schedule.ProfileFragment;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

    static View menuEntry(MainActivity m, int id) {
        // Opens the more menu on every call, so each lookup searches a freshly shown menuDialog.
        m.moreIcon.performClick();
        return m.menuDialog.findViewById(id);
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Some other app handles the intent. */
    static void resolves(Intent intent) {
        // Builds a minimal ResolveInfo with package and activity names, which is enough for the
        // shadow package manager to report a match for exactly this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "other.app";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, info);
    }


    @Test
    public void addIconOpensNewProfileDialogWhoseIconsAndSaveWork() {
        MainActivity m = main().get();
        // Music is set to 7 before the dialog opens, and the new profile takes this level as its
        // m.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        m.addIcon.performClick();
        AlertDialog d = latest();
        ViewGroup row1 = d.findViewById(R.id.imgs1);
        ImageView first = (ImageView) ((ViewGroup) d.findViewById(R.id.imgs0)).getChildAt(0);
        // The first icon of the first row starts out selected, shown by its background. Tapping
        // the third icon of the second row moves the background there and clears the first.
        assertNotNull(first.getBackground());
        row1.getChildAt(2).performClick();
        assertNull(first.getBackground());
        assertNotNull(row1.getChildAt(2).getBackground());
        ((EditText) d.findViewById(R.id.etTitle)).setText("Cinema");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Cinema", AppSettings.profiles.get(0).getT());
        // That icon is saved as c 8.
        assertEquals(8, AppSettings.profiles.get(0).getC());
        assertEquals(Integer.valueOf(7), AppSettings.profiles.get(0).getM());
        assertTrue(prefs().getString("profiles", "").contains("Cinema"));
        // Four rows: ringer, Cinema, schedule and volume.
        assertEquals(4, m.profileAdapter.getItemCount());

        // the keyboard's done action saves as well and closes the dialog
        menuEntry(m, R.id.add).performClick();
        EditText name = latest().findViewById(R.id.etTitle);
        name.setText("Office");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The second profile is appended at index 1, after Cinema.
        assertEquals("Office", AppSettings.profiles.get(1).getT());
        assertFalse(latest().isShowing());
    }

    @Test
    public void titleTapOnProfileEditorRenamesProfile() {
        prefs().edit().putString("profiles", TWO).apply();
        MainActivity m = main().get();
        row(m, 1);
        ((app.profiles.ui.ProfileListAdapter.ProfileViewHolder) row(m, 1)).editButton.performClick();
        idle();
        m.titleText.performClick();
        AlertDialog d = latest();
        assertTrue(texts(d.getWindow().getDecorView()).contains(m.getString(R.string.edit_sound_profile)));
        assertEquals(m.getString(R.string.edit), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((EditText) d.findViewById(R.id.etTitle)).setText("Party");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ProfileFragment f = (ProfileFragment) MainActivity.currentFragment(m);
        // The rename reaches both the fragment's profile and the title bar.
        assertEquals("Party", f.profile.getT());
        assertEquals("Party", m.titleText.getText().toString());
    }

    @Test
    public void importReplacesAndStoresProfilesOrReportsBadText() {
        policyAccess(true);
        MainActivity m = main().get();
        menuEntry(m, R.id.imprt).performClick();
        AlertDialog d = latest();
        // The text field is reached through its TextInputLayout, which also carries the error
        // message checked below.
        TextInputLayout til = find(d.getWindow().getDecorView(), TextInputLayout.class);
        til.getEditText().setText("not profiles");
        // Text that is not profile JSON sets err_msg_json_empty on the field and keeps the dialog
        // open with no profiles added; empty text adds nothing either.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(m.getString(R.string.err_msg_json_empty), til.getError().toString());
        assertEquals(0, AppSettings.profiles.size());
        til.getEditText().setText("");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, AppSettings.profiles.size());

        // Text in front of the JSON array does not stop the import: both profiles load, the dialog
        // closes and the list shows five rows.
        til.getEditText().setText("profiles: " + TWO);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        assertEquals(5, m.profileAdapter.getItemCount());
        // a tap on a row reloads from prefs: the import is still there
        row(m, 2).itemView.performClick();
        assertEquals("Quiet", AppSettings.profiles.get(1).getT());
        // curr 1 matches Quiet's index in the imported order.
        assertEquals(1, prefs().getInt("curr", -1));
    }

    @Test
    public void exportSendsProfilesAsText() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        resolves(send);
        MainActivity m = main().get();
        menuEntry(m, R.id.export).performClick();
        // With no profiles loaded, export starts nothing.
        assertNull(shadowOf(m).getNextStartedActivity());
        prefs().edit().putString("profiles", TWO).apply();
        AppSettings.loadProfiles(m, prefs());
        menuEntry(m, R.id.export).performClick();
        Intent sent = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the profiles JSON, so it contains Quiet's t field.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("\"t\":\"Quiet\""));
    }

    @Test
    public void restorePutsBackTheLevelsOfTheStart() {
        audio().setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
        // The activity captures voice call 3 and alarm 4 when it starts; after both are lowered to
        // 1, restore brings those values back.
        MainActivity m = main().get();
        audio().setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        menuEntry(m, R.id.restore).performClick();
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void howToMyAppsAndPermissionEntries() {
        policyAccess(false);
        MainActivity m = main().get();
        menuEntry(m, R.id.how_to).performClick();
        assertTrue(dialogText().contains("How to use"));
        // The store search intent is registered as handled so the my-apps entry can start it; only
        // its data is compared.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example%20Developer"));
        resolves(web);
        menuEntry(m, R.id.my_apps).performClick();
        assertEquals(web.getData(), shadowOf(m).getNextStartedActivity().getData());
        View permit = menuEntry(m, R.id.askForPermit);
        // The permission entry shows only while policy access is missing. Its dialog's positive
        // button opens the policy access settings, and once access is granted the entry is hidden
        // the next time the menu opens.
        assertEquals(View.VISIBLE, permit.getVisibility());
        permit.performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
        policyAccess(true);
        assertEquals(View.GONE, menuEntry(m, R.id.askForPermit).getVisibility());
    }

    @Test
    public void rateDialogAppearsOnceAfter33Launches() {
        // Seeding s at 33 before this start is what makes the rate dialog appear.
        prefs().edit().putInt("s", 33).apply();
        reset();
        MainActivity m = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rate dialog shows only after the main looper advances, here by six seconds.
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        android.app.AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // ASK_FOR_RATE is already false once the dialog shows, so later starts will not ask again.
        assertFalse(prefs().getBoolean("ASK_FOR_RATE", true));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m.getPackageName()));
        resolves(store);
        // The positive button opens this package's store page, which was registered as resolvable
        // above.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(store.getData(), shadowOf(m).getNextStartedActivity().getData());
    }

    @Test
    public void draggingProfileRowReordersAndStores() {
        prefs().edit().putString("profiles", TWO).apply();
        MainActivity m = main().get();
        ItemTouchHelper.Callback cb = callback(m);
        // Moving Loud's row 1 onto Quiet's row 2 swaps them both in AppSettings and in the stored
        // JSON, where Quiet now comes first.
        assertTrue(cb.onMove(m.recyclerView, row(m, 1), row(m, 2)));
        assertEquals("Quiet", AppSettings.profiles.get(0).getT());
        assertTrue(prefs().getString("profiles", "").indexOf("Quiet") < prefs().getString("profiles", "").indexOf("Loud"));
        // A profile may not move onto the schedule row at 3, and that row reports no movement
        // flags, so it can never be dragged.
        assertFalse(cb.onMove(m.recyclerView, row(m, 1), row(m, 3)));
        assertEquals(0, cb.getMovementFlags(m.recyclerView, row(m, 3)));
    }

    static ItemTouchHelper.Callback callback(MainActivity m) {
        try {
            // ItemTouchHelper keeps its callback in the private field mCallback, which is read
            // here by reflection. A missing field or denied access becomes an AssertionError so
            // the test fails plainly.
            java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
            f.setAccessible(true);
            return (ItemTouchHelper.Callback) f.get(m.itemTouchHelper);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
