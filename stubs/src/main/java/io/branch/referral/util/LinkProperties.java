// Stand-in for Branch's LinkProperties: a(key, value) adds a control parameter, a(int) sets the
// match duration; the short link request that takes them answers with an error, so they are not kept.
package io.branch.referral.util;

public class LinkProperties {

    public LinkProperties a(String key, String value) {
        return this;
    }

    public LinkProperties a(int matchDuration) {
        return this;
    }
}
