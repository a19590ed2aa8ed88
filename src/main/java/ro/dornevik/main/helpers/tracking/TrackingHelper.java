/*
 * Static helpers that send analytics hits through the Piwik SDK: content impressions, interactions
 * and events, each named by a ScreenCategory key. Each call starts a new TrackHelper that sets
 * custom dimension 1 to the currently selected location id. It then adds only the arguments that
 * are not null and sends the hit through the app controller's shared Tracker.
 */
package ro.dornevik.main.helpers.tracking;

import org.piwik.sdk.Tracker;
import org.piwik.sdk.extra.TrackHelper;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.tracking.TrackingTypes.ClickAction;
import ro.dornevik.main.helpers.tracking.TrackingTypes.ScreenCategory;

public class TrackingHelper {

    public static void trackEvent(ScreenCategory screenCategory, String action, String label) {
        TrackHelper.ContentImpression impression = getTrackerHelper().impression(screenCategory.getKey());
        if (action != null) impression.piece(action);
        if (label != null) impression.target(label);
        impression.with(getTracker());
    }

    public static void trackAction(ScreenCategory screenCategory, ClickAction action, String intent, String target) {
        // Records a content interaction named by the screen key, with the click action key as the
        // interaction, e.g. "event" and "tap". Intent fills the piece and target fills the target.
        TrackHelper.Interaction actionBuilder = getTrackerHelper().interaction(screenCategory.getKey(), action.getKey());
        if (intent != null) actionBuilder.piece(intent);
        if (target != null) actionBuilder.target(target);
        actionBuilder.with(getTracker());
    }

    public static void trackValueEvent(ScreenCategory screenCategory, String action, String name, String keyword, Float metric) {
        TrackHelper.EventBuilder eventBuilder = getTrackerHelper().event(screenCategory.getKey(), action);
        if (name != null) eventBuilder.name(name);
        if (keyword != null) eventBuilder.path(keyword);
        if (metric != null) eventBuilder.value(metric);
        eventBuilder.with(getTracker());
    }

    public static void trackSimpleEvent(ScreenCategory screenCategory, String action, String name) {
        trackValueEvent(screenCategory, action, name, null, null);
    }

    private static Tracker getTracker() {
        return EVAppController.getInstance().getTracker();
    }

    private static TrackHelper getTrackerHelper() {
        // The location id is read on every call, so a change of location shows up in the next hit.
        return TrackHelper
                .track().dimension(1, String.valueOf(EVAppController.getInstance().getAppSettings().getSelectedLocationId()));
    }
}
