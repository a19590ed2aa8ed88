// Stand-in for the Piwik analytics SDK's Tracker: accepts what it is given and sends nothing.
// setUserId sets the user id: accepted, nothing is sent.
package org.piwik.sdk;

public class Tracker {
    public Tracker setUserId(String userId) {
        return this;
    }
}
