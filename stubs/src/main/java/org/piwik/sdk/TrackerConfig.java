// Stand-in for the Piwik SDK's TrackerConfig: the server address, site id and tracker name. Nothing
// connects to the address.
package org.piwik.sdk;

public class TrackerConfig {
    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
    }
}
