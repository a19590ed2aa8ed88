/*
 * Parses one review, with its author, its place and its nested replies, from JSON, and flags
 * whether it belongs to the signed-in user by asking the app-wide session. Replies are parsed by
 * calling this constructor again, so replies of replies are built the same way. Building a review
 * needs EVAppController's instance to be available.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.SessionManager;

public class Review implements Serializable {
    private static final long serialVersionUID = -2505157659055231125L;

    private int id, rating;
    private String title, comment, createdAt;
    private UserProfile user;
    private Place2 place;
    private Boolean currentUsersComment = false;
    private ArrayList<Review> replies = new ArrayList<>();

    public Review(JSONObject reviewJSON) {
        this.id = reviewJSON.optInt("id");
        this.rating = reviewJSON.optInt("rating");

        this.title = reviewJSON.optString("title");
        // A blank or literal "null" title becomes null, so callers test for null rather than for
        // empty; the comment below follows the same rule.
        if (this.title != null && (this.title.trim().isEmpty() || this.title.compareToIgnoreCase("null") == 0))
            this.title = null;

        this.comment = reviewJSON.optString("comment");
        if (this.comment != null && (this.comment.trim().isEmpty() || this.comment.compareToIgnoreCase("null") == 0))
            this.comment = null;

        this.createdAt = reviewJSON.optString("created_at");

        JSONObject userJSON = reviewJSON.optJSONObject("user");
        if (userJSON != null) {
            this.user = new UserProfile(userJSON);
        }

        SessionManager session = EVAppController.getInstance().getSessionManager();
        // A review with no user object counts as the current user's. Otherwise the session's
        // Facebook id must equal the user id written as decimal text, ignoring case, so "42"
        // matches id 42.
        if (this.user == null)
            currentUsersComment = true;
        else if (session.isLoggedIn() && session.getFacebookUserId() != null) {
            if (session.getFacebookUserId().compareToIgnoreCase("" + this.user.getId()) == 0)
                currentUsersComment = true;
        }

        JSONObject placeJSON = reviewJSON.optJSONObject("place");
        if (placeJSON != null) {
            this.place = new Place2(placeJSON);
        }

        JSONArray repliesArray = reviewJSON.optJSONArray("replies");
        if (repliesArray != null) {
            for (int i = 0; i < repliesArray.length(); i++) {
                // Each replies element wraps its review under a reply key.
                JSONObject reply = repliesArray.optJSONObject(i).optJSONObject("reply");
                replies.add(new Review(reply));
            }
        }
    }

    public UserProfile getUser() {
        return user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getComment() {
        return comment;
    }

    public String getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    public Boolean getCurrentUsersComment() {
        return currentUsersComment;
    }

    public Place2 getPlace() {
        return place;
    }

    public ArrayList<Review> getReplies() {
        return replies;
    }

    public int getId() {
        return id;
    }
}
