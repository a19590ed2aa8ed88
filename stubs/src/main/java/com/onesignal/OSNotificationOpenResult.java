// Stand-in for OneSignal's OSNotificationOpenResult: result.notification.payload.additionalData is the
// notification's payload data. No notification arrives here, so none is ever made.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {

    public static class Notification {
        public Payload payload;
    }

    public static class Payload {
        /** The payload's additional data. */
        public JSONObject additionalData;
    }

    public Notification notification;
}
