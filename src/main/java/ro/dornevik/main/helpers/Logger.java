/*
 * Static wrappers that pass the tag and message unchanged to the matching android.util.Log
 * priority, with no level filtering of their own.
 */
package ro.dornevik.main.helpers;

import android.util.Log;

/**
 * The app's log: each level hands on to android.util.Log under the given tag.
 */
public class Logger {

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * d, debug and log all write at the debug priority, so choosing among them makes no difference
     * to the output.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
