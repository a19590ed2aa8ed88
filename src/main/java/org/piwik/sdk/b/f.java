/*
 * Reads JVM system properties, with shortcuts for the HTTP agent and VM version; unset keys yield
 * null.
 */
package org.piwik.sdk.b;

public class f {
    public String a() {
        return a("http.agent");
    }

    public String b() {
        return a("java.vm.version");
    }

    public String a(String key) {
        return System.getProperty(key);
    }
}
