// Stand-in for the Piwik SDK's TrackerConfig (obfuscated name): the server address, site id and
// tracker name. Nothing connects to the address.
package org.piwik.sdk;

public class f {
    public f(String apiUrl, int siteId, String trackerName) {
    }
}
