// Stand-in for OneSignal's push SDK (class OneSignal, under the obfuscated name that the app calls):
// initialisation, tags and observers are accepted; no notification ever arrives and the device has
// no push subscription id.
package com.onesignal;

import android.content.Context;

public class aj {

    /** Display option for notifications received while the app is in front. */
    public enum l { None, InAppAlert, Notification }

    /** Handler for an opened notification. */
    public interface j {
        void a(aa result);
    }

    /** Builder returned by b(Context); a() ends the setup. */
    public static class Builder {
        public Builder a(l displayOption) {
            return this;
        }

        public Builder a(boolean unsubscribeWhenNotificationsAreDisabled) {
            return this;
        }

        public Builder a(j notificationOpenedHandler) {
            return this;
        }

        public void a() {
        }
    }

    /** The permission and subscription state; a() gives the subscription. */
    public static class PermissionSubscriptionState {
        public SubscriptionState a() {
            return new SubscriptionState();
        }
    }

    /** The push subscription; a() gives the user id, null while not subscribed. */
    public static class SubscriptionState {
        public String a() {
            return null;
        }
    }

    public static Builder b(Context context) {
        return new Builder();
    }

    /** Sends a tag: accepted, nothing is sent. */
    public static void a(String key, String value) {
    }

    /** Adds a subscription observer; the subscription never changes here. */
    public static void a(ag observer) {
    }

    public static PermissionSubscriptionState p() {
        return new PermissionSubscriptionState();
    }
}
