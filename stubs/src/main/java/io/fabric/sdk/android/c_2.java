// Stand-in for Fabric (class Fabric, obfuscated as io.fabric.sdk.android.c, which the decompiler wrote
// c_2 beside a package of that name): a(Context, kits) starts the kits; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class c_2 {
    public static void a(Context context, Object... kits) {
    }
}
