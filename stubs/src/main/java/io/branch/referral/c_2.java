// Stand-in for a Branch SDK class under its obfuscated name (io.branch.referral.c, which the
// decompiler wrote c_2): m() turns test mode on (nothing changes here), c(Context) sets up the
// Branch instance.
package io.branch.referral;

import android.content.Context;

public class c_2 {
    public static void m() {
    }

    public static Branch c(Context context) {
        return Branch.a(context);
    }
}
