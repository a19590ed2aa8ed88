// Stand-in for OneSignal's OSNotificationOpenResult (obfuscated name): result.a.d.f is the
// notification's payload data. No notification arrives here, so none is ever made.
package com.onesignal;

import org.json.JSONObject;

public class aa {

    public static class Notification {
        public Payload d;
    }

    public static class Payload {
        /** The payload's additional data. */
        public JSONObject f;
    }

    public Notification a;
}
