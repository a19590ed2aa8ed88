// Stand-in for OneSignal's OSSubscriptionStateChanges (obfuscated name).
package com.onesignal;

public class ah {
}
