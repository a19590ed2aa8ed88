// Stand-in for OneSignal's OSSubscriptionObserver (obfuscated name).
package com.onesignal;

public interface ag {
    void onOSSubscriptionChanged(ah stateChanges);
}
