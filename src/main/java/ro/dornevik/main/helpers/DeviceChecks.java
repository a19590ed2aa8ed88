package ro.dornevik.main.helpers;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;

/**
 * Checks of the device that the app runs on.
 */
public class DeviceChecks {

    /**
     * True when the app was built debuggable.
     */
    public static boolean isDebuggable() {
        return (EVAppController.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True on a rooted device: a system signed with test keys, or an su binary on the path.
     */
    public static boolean isPrivileged() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this device's id is in the app's list of test devices (R.array.listed_devices).
     */
    public static boolean isListed() {
        String id = Settings.Secure.getString(EVAppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return Arrays.asList(EVAppController.getInstance().getResources().getStringArray(R.array.listed_devices)).contains(id);
    }
}
