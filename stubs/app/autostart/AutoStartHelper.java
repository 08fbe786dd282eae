// Stand-in for the outside autostart-permission helper (not served by any registry): a table of
// the vendors' autostart settings screens. One is available when its app is installed.
package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AutoStartHelper {

    public static final Companion Companion = new Companion();

    private static final String[][] SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"}};

    public static final class Companion {

        private final AutoStartHelper instance = new AutoStartHelper();

        public AutoStartHelper getInstance() {
            return instance;
        }
    }

    private Intent findScreen(Context context) {
        for (String[] screen : SCREENS) {
            ComponentName component = new ComponentName(screen[0], screen[1]);
            try {
                context.getPackageManager().getActivityInfo(component, 0);
                return new Intent().setComponent(component);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // another vendor
            }
        }
        return null;
    }

    /**
     * Opens (when open is set) the vendor's autostart screen; false when the device has none.
     */
    public boolean openSettings(Context context, boolean open, boolean newTask) {
        Intent intent = findScreen(context);
        if (intent == null) {
            return false;
        }
        if (open) {
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * True when the device has a vendor autostart manager that may stop scheduled changes.
     */
    public boolean isWarningNeeded(Context context, boolean onlyIfSupported) {
        return findScreen(context) != null;
    }
}
