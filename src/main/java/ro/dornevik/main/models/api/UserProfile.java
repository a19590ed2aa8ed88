/*
 * Models a user profile parsed from JSON, with counts, subscription settings, feed sections and an
 * optional action. getCurrentUser and isCurrentUser check against the logged-in session held by
 * EVAppController. Equality and hashing use only the id, so a partial profile from getCurrentUser
 * equals a fully parsed profile with the same id. UserSnapshot captures the subscription and
 * followings count so updateFrom can later apply them to a profile.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = -6427928428675171056L;

    private int id;
    private String socialId;
    private String firstName;
    private String lastName;
    private String avatarUrl;
    private String avatarBigUrl;
    private int activeProfileSubscriptionsCount;
    private int activeEventsSubscriptionsCount;
    private SubscriptionSettings subscription;
    private int followersCount;
    private int followingsCount;
    private InfoField action;
    private String jobTitle;

    private ArrayList<FeedParser.FeedSection> sections;

    /**
     * Returns null when no one is logged in; otherwise returns a partial profile with only id and
     * avatar URL set, every other field at its default and sections empty. The session's user id
     * must be a decimal integer or Integer.parseInt throws NumberFormatException.
     */
    public static UserProfile getCurrentUser() {
        if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            UserProfile snapshot = new UserProfile();
            snapshot.id = Integer.parseInt(
                    EVAppController.getInstance().getSessionManager().getFacebookUserId()
            );
            snapshot.avatarUrl = EVAppController.getInstance().getSessionManager().getUserPicture();
            return snapshot;
        } else {
            return null;
        }
    }

    /**
     * Used only by getCurrentUser; sections is initialised in both constructors so getSections
     * never returns null.
     */
    private UserProfile() {
        this.sections = new ArrayList<>();
    }
    public UserProfile(JSONObject json) {
        this.sections = new ArrayList<>();

        id = json.optInt("id");
        socialId = json.optString("social_id");
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        avatarUrl = json.optString("avatar_url");
        avatarBigUrl = json.optString("avatar_big_url");
        activeProfileSubscriptionsCount = json.optInt("active_profile_subscriptions_count");
        activeEventsSubscriptionsCount = json.optInt("active_events_subscriptions_count");
        followersCount = json.optInt("followers_count");
        followingsCount = json.optInt("followings_count");
        jobTitle = json.optString("job_title");

        JSONArray sectionsArray = json.optJSONArray("sections");
        if (sectionsArray != null) {
            for (int i = 0; i < sectionsArray.length(); i++) {
                // An entry that is not an object makes optJSONObject(i) return null and the
                // chained call throw; an object without a section key is skipped.
                JSONObject sectionJson = sectionsArray.optJSONObject(i)
                        .optJSONObject("section");
                if (sectionJson != null) {
                    sections.add(FeedParser.fromJson(sectionJson));
                }
            }
        }

        JSONObject subscriptionJson = json.optJSONObject("subscription");
        if (subscriptionJson != null) {
            subscription = new SubscriptionSettings(subscriptionJson);
        }

        JSONObject actionJson = json.optJSONObject("action");
        if (actionJson != null) {
            // The label joins the names with one space, so missing names give " " or a stray
            // leading or trailing space.
            action = new InfoField(firstName + " " + lastName, actionJson);
        }
    }

    public boolean isCurrentUser() {
        // Compares text, so the session id must equal String.valueOf(id) exactly; for id 42, a
        // session id of "042" does not match.
        return EVAppController.getInstance().getSessionManager().isLoggedIn()
                && EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(
                String.valueOf(id)
        );
    }

    public int getId() {
        return id;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvatarBigUrl() {
        return avatarBigUrl;
    }

    public int getActiveProfileSubscriptionsCount() {
        return activeProfileSubscriptionsCount;
    }

    public void setActiveProfileSubscriptionsCount(int activeProfileSubscriptionsCount) {
        this.activeProfileSubscriptionsCount = activeProfileSubscriptionsCount;
    }

    public ArrayList<FeedParser.FeedSection> getSections() {
        return sections;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void incrementFollowersCount() {
        followersCount++;
    }

    public void decrementFollowersCount() {
        // Floors at zero so repeated decrements cannot make the count negative; incrementing has
        // no upper bound check.
        if (followersCount > 0) {
            followersCount--;
        }
    }
    public SubscriptionSettings getSubscription() {
        return subscription;
    }

    public InfoField getAction() {
        return action;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public int getActiveEventsSubscriptionsCount() {
        return activeEventsSubscriptionsCount;
    }

    public void updateFrom(UserSnapshot snapshot) {
        // Copies the references as held, so the profile and the snapshot then share one
        // SubscriptionSettings object; the snapshot id is not compared with this profile's id.
        this.subscription = snapshot.subscription;
        this.followingsCount = snapshot.followingsCount;
    }

    public static class UserSnapshot implements Serializable {
        private static final long serialVersionUID = 222140667104202199L;

        private int id;
        private SubscriptionSettings subscription;
        private int followingsCount;

        public UserSnapshot(UserProfile profile) {
            this.id = profile.getId();
            this.subscription = profile.getSubscription();
            // Reads the field directly because UserProfile has no getter for the followings count.
            this.followingsCount = profile.followingsCount;
        }

        public int getId() {
            return id;
        }
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o != null
                && o instanceof UserProfile
                && ((UserProfile) o).getId() == id;
    }
}
