// Stand-in for OneSignal's OSSubscriptionStateChanges.
package com.onesignal;

public class OSSubscriptionStateChanges {
}
