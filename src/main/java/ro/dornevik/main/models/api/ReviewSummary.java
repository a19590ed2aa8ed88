/*
 * Reads a review summary, made up of the average rating, a count, two permission flags and the
 * most recent reviews, each of which is parsed as a full Review.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewSummary implements Serializable {
    private static final long serialVersionUID = 377032109272453504L;

    private float average;
    private int count;
    private Boolean currentUserHasVoted, canReply;
    private ArrayList<Review> mostRecent;

    public ReviewSummary(JSONObject reviewSummaryJSON) {
        // The average is parsed from its string form, so "4.5" becomes 4.5f. A value that is
        // present but not numeric, including a JSON null, gives 0.
        if (reviewSummaryJSON.has("average"))
            average = (float) reviewSummaryJSON.optDouble("average", 0);
        else
            average = 0;

        // A missing count reads as 0 and missing flags read as false.
        count = reviewSummaryJSON.optInt("count");
        currentUserHasVoted = reviewSummaryJSON.optBoolean("current_user_has_voted");
        canReply = reviewSummaryJSON.optBoolean("can_reply");

        JSONArray reviewArray = reviewSummaryJSON.optJSONArray("most_recent");
        // mostRecent is null, not empty, when the array is missing or has no elements, so callers
        // must null-check getMostRecent(); three elements give a list of three Reviews.
        if (reviewArray != null && reviewArray.length() != 0) {
            mostRecent = new ArrayList<>();
            for (int i = 0; i < reviewArray.length(); i++) {
                JSONObject reviewJSON = reviewArray.optJSONObject(i);
                mostRecent.add(new Review(reviewJSON));
            }
        }
        else
            mostRecent = null;
    }

    public float getAverage() {
        return average;
    }

    public int getCount() {
        return count;
    }

    public Boolean getCurrentUserHasVoted() {
        return currentUserHasVoted;
    }

    public ArrayList<Review> getMostRecent() {
        return mostRecent;
    }

    public Boolean getCanReply() {
        return canReply;
    }
}
