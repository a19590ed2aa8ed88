/*
 * Null-safe equality: true if both references are identical or first equals second.
 */
package org.piwik.sdk.b;

public class e {
    public static boolean a(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }
}
