// Stand-in for OneSignal's push SDK: initialisation, tags and observers are accepted; no notification ever arrives and the device has
// no push subscription id.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    /** Display option for notifications received while the app is in front. */
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    /** Handler for an opened notification. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** Builder returned by startInit(Context); init() ends the setup. */
    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder a(boolean unsubscribeWhenNotificationsAreDisabled) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler notificationOpenedHandler) {
            return this;
        }

        public void init() {
        }
    }

    /** The permission and subscription state; getSubscriptionStatus() gives the subscription. */
    public static class PermissionSubscriptionState {
        public SubscriptionState getSubscriptionStatus() {
            return new SubscriptionState();
        }
    }

    /** The push subscription; getUserId() gives the user id, null while not subscribed. */
    public static class SubscriptionState {
        public String getUserId() {
            return null;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Sends a tag: accepted, nothing is sent. */
    public static void sendTag(String key, String value) {
    }

    /** Adds a subscription observer; the subscription never changes here. */
    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
    }

    public static PermissionSubscriptionState getPermissionSubscriptionState() {
        return new PermissionSubscriptionState();
    }
}
