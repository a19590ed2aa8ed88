/*
 * Builds Review models from a JSON array. Each element is either the rating itself or a wrapper
 * that holds it under "rating". The constructor parses at once, and calling parseRatings again
 * adds to the same list.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Review;

public class RatingsParser {

    private ArrayList<Review> ratings;

    public RatingsParser(JSONArray jsonResponse) {
        ratings = new ArrayList<Review>();
        parseRatings(jsonResponse);
    }

    public void parseRatings(JSONArray jsonResponse) {

        if (jsonResponse != null) {

            for (int i = 0; i < jsonResponse.length(); i++) {

                JSONObject item = jsonResponse.optJSONObject(i);
                // Unwrap only when a "rating" object exists, so both shapes are accepted. Elements
                // that are not objects are skipped.
                if (item != null && item.optJSONObject("rating") != null) {
                    item = item.optJSONObject("rating");
                }
                
                if (item != null) {
                    Review review =new Review(item);
                    ratings.add(review);
                }
            }
        }
    }

    public ArrayList<Review> getRatings() {
        return this.ratings;
    }
}
