// Stand-in for Branch's LinkProperties: addControlParameter(key, value) adds a control parameter (such
// as "$desktop_url", the page that the link falls back to), setDuration(int) sets the match duration.
package io.branch.referral.util;

import java.util.HashMap;

public class LinkProperties {

    private final HashMap<String, String> controlParams = new HashMap<String, String>();

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public LinkProperties setDuration(int matchDuration) {
        return this;
    }

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }
}
