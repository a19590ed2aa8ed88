// Stand-in for the Piwik SDK's TrackHelper: builds events,
// interactions and content impressions, and with(Tracker) hands them to a tracker that sends nothing.
package org.piwik.sdk.extra;

import org.piwik.sdk.Tracker;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper dimension(int id, String value) {
        return this;
    }

    /** A content impression with the content's name. */
    public ContentImpression impression(String contentName) {
        return new ContentImpression();
    }

    /** An interaction with a content and its action. */
    public Interaction interaction(String contentName, String interaction) {
        return new Interaction();
    }

    /** An event with its category and action. */
    public EventBuilder event(String category, String action) {
        return new EventBuilder();
    }

    public static class ContentImpression {
        public ContentImpression piece(String piece) {
            return this;
        }

        public ContentImpression target(String target) {
            return this;
        }

        public void with(Tracker tracker) {
        }
    }

    public static class Interaction {
        public Interaction piece(String piece) {
            return this;
        }

        public Interaction target(String target) {
            return this;
        }

        public void with(Tracker tracker) {
        }
    }

    public static class EventBuilder {
        public EventBuilder name(String name) {
            return this;
        }

        public EventBuilder path(String path) {
            return this;
        }

        public EventBuilder value(Float value) {
            return this;
        }

        public void with(Tracker tracker) {
        }
    }
}
