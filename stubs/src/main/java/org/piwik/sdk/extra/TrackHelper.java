// Stand-in for the Piwik SDK's TrackHelper (with its obfuscated builder methods): builds events,
// interactions and content impressions, and with(Tracker) hands them to a tracker that sends nothing.
package org.piwik.sdk.extra;

import org.piwik.sdk.Tracker;

public class TrackHelper {

    public static TrackHelper a() {
        return new TrackHelper();
    }

    public TrackHelper dimension(int id, String value) {
        return this;
    }

    /** A content impression with the content's name. */
    public ContentImpression a(String contentName) {
        return new ContentImpression();
    }

    /** An interaction with a content and its action. */
    public Interaction b(String contentName, String interaction) {
        return new Interaction();
    }

    /** An event with its category and action. */
    public EventBuilder a(String category, String action) {
        return new EventBuilder();
    }

    public static class ContentImpression {
        public ContentImpression a(String piece) {
            return this;
        }

        public ContentImpression b(String target) {
            return this;
        }

        public void with(Tracker tracker) {
        }
    }

    public static class Interaction {
        public Interaction a(String piece) {
            return this;
        }

        public Interaction b(String target) {
            return this;
        }

        public void with(Tracker tracker) {
        }
    }

    public static class EventBuilder {
        public EventBuilder b(String name) {
            return this;
        }

        public EventBuilder a(String path) {
            return this;
        }

        public EventBuilder value(Float value) {
            return this;
        }

        public void with(Tracker tracker) {
        }
    }
}
