// Stand-in for the Piwik analytics SDK's Tracker: accepts what it is given and sends nothing.
package org.piwik.sdk;

public class Tracker {
}
