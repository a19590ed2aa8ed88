// Stand-in for the Facebook SDK's FacebookSdk: initialisation is accepted; nothing connects.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
