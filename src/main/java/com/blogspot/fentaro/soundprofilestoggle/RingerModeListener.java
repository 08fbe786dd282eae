/*
 * Applies ringer-mode changes picked in the profile list: with policy access it sets the system
 * ringer and mirrors the mode in the adapter. Without access on Marshmallow or later, it shows the
 * toggle help.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import android.os.Build;

import app.profiles.ui.ProfileListAdapter;

public class RingerModeListener implements ProfileListAdapter.AdapterListener {
    public final MainActivity mainActivity;

public RingerModeListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
}

    @Override
    public void setRingerMode(int mode) {
        // hasPolicyAccess is the value cached at the last onResume or probe, while the else branch
        // asks the notification manager again.
        if (mainActivity.hasPolicyAccess) {
            if (mainActivity.audioManager != null) {
                mainActivity.audioManager.setRingerMode(mode);
            }
            if (mainActivity.profileAdapter != null) {
                mainActivity.profileAdapter.ringerMode = mode;
                mainActivity.profileAdapter.notifyDataSetChanged();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mainActivity.notificationManager.isNotificationPolicyAccessGranted()) {
            MainActivity.showToggleHelp(mainActivity);
        }
    }
}
