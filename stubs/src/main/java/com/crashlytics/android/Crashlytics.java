// Stand-in for Crashlytics (crash reports): user details, values and exceptions are accepted and
// nothing is sent.
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setDouble(String key, double value) {
    }

    public static void logException(Throwable throwable) {
    }
}
