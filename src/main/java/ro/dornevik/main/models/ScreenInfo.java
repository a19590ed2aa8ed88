/*
 * Collects device facts for the app's requests and layouts. fromContext reads screen size, form
 * factor, device id and carrier name once into a plain object. getInstance caches one such
 * snapshot taken from the application context. The static version helpers ask the package manager
 * on every call and cache nothing.
 */
package ro.dornevik.main.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import ro.dornevik.main.EVAppController;

/**
 * The device as the app describes it: its screen in pixels, its ids and system, and the app's version.
 */
public class ScreenInfo {

    /**
     * Set once and never refreshed, so width and height keep the orientation the screen had at
     * first use.
     */
    private static ScreenInfo instance;

    private int width;
    private int height;
    private String deviceId;
    private String carrierName;
    private boolean tablet;

    /**
     * The app's device, read once from the application context.
     */
    public static synchronized ScreenInfo getInstance() {
        if (instance == null) {
            instance = fromContext(EVAppController.getInstance().getApplicationContext());
        }
        return instance;
    }

    public static ScreenInfo fromContext(Context context) {
        ScreenInfo info = new ScreenInfo();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.width = metrics.widthPixels;
        info.height = metrics.heightPixels;
        // Smallest width in dp ignores orientation: 600 or more counts as a tablet, so a 599 dp
        // device is a phone.
        info.tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        info.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service; getCarrierName also turns a null name into an
        // empty string.
        info.carrierName = telephony == null ? "" : telephony.getNetworkOperatorName();
        return info;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Same value as getWidth.
     */
    public int getScreenWidth() {
        return width;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsName() {
        return "android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCarrierName() {
        return carrierName == null ? "" : carrierName;
    }

    public String getDeviceType() {
        return tablet ? "tablet" : "phone";
    }

    /**
     * The version code as text, as the API's "apv" parameter carries it.
     */
    public static String getAppVersion(Context context) {
        return String.valueOf(getAppVersionCode(context));
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package lookup fails, which getAppVersion then sends as "0".
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Flags 0 asks only for the basic package record; a missing package gives null, which both
     * callers turn into a default.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
