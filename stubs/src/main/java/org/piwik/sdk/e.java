// Stand-in for the Piwik SDK's tracker under its obfuscated name (what Piwik.newTracker returns;
// callers use it as a Tracker). a(String) sets the user id: accepted, nothing is sent.
package org.piwik.sdk;

public class e extends Tracker {
    public e a(String userId) {
        return this;
    }
}
