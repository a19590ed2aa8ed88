/*
 * Builds an article from one JSON object, reading every field once in the constructor and exposing
 * it through getters. Optional text fields are normalised so callers test for null instead of an
 * empty or placeholder string. The nested ratings and action objects are built only when their
 * keys hold JSON objects. The class is Serializable with a fixed serialVersionUID, so every nested
 * type it holds must be serializable too.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Article implements Serializable {
    private static final long serialVersionUID = -934220461284190764L;

    private int id;
    private String name;
    private String content;
    private String publishedAt;
    private String credited;
    private String url;
    private String sourceName;
    private String coverUrl;
    private ReviewSummary ratings;
    private String dornevikWebsiteUrl;
    private InfoField action;

    /**
     * id defaults to 0 when missing. name, url, publishedAt and dornevikWebsiteUrl may be empty
     * strings. content, credited, sourceName and coverUrl are null when empty.
     */
    public Article(JSONObject o) {
        id = o.optInt("id");
        name = o.optString("name");
        dornevikWebsiteUrl = o.optString("dornevik_website_url");

        content = o.optString("content");
        // The literal text null is compared ignoring case, so "NULL" or "Null" also become null;
        // anything else, even whitespace, is kept.
        if (content.isEmpty() || content.compareToIgnoreCase("null") == 0) {
            content = null;
        }

        JSONObject ratingsJson = o.optJSONObject("ratings");
        if (ratingsJson != null) {
            // Only reached when the key holds a JSON object; any other value, or a missing key,
            // leaves ratings null.
            ratings = new ReviewSummary(o.optJSONObject("ratings"));
        } else {
            ratings = null;
        }

        publishedAt = o.optString("published_at");

        credited = o.optString("credited");
        if (credited.isEmpty() || credited.compareToIgnoreCase("null") == 0) {
            credited = null;
        }

        url = o.optString("url");

        sourceName = o.optString("source_name");
        if (sourceName.isEmpty() || sourceName.compareToIgnoreCase("null") == 0) {
            sourceName = null;
        }

        coverUrl = o.optString("cover_url");
        if (coverUrl.isEmpty() || coverUrl.compareToIgnoreCase("null") == 0) {
            coverUrl = null;
        }

        JSONObject actionJson = o.optJSONObject("action");
        if (actionJson != null) {
            // The article name is passed to the action together with its JSON; without an action
            // object the field keeps its default of null.
            action = new InfoField(name, actionJson);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getCredited() {
        return credited;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public ReviewSummary getRatings() {
        return ratings;
    }

    public String getDornevikWebsiteUrl() {
        return dornevikWebsiteUrl;
    }

    public InfoField getAction() {
        return action;
    }

}
