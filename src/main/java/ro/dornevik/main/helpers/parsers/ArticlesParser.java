/*
 * Turns the "articles" array of an API response into one list that mixes Promotion and Article
 * objects in feed order. The constructor creates the list and parses at once, so getItems is ready
 * right after construction. Calling parseArticles again adds to the same list instead of replacing
 * it.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Promotion;

public class ArticlesParser {

    private ArrayList<Object> items;

    public ArticlesParser(JSONObject jsonResponse) {

        items = new ArrayList<Object>();
        parseArticles(jsonResponse);
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void parseArticles(JSONObject jsonResponse) {

        JSONArray jsonArticles = jsonResponse.optJSONArray("articles");

        if (jsonArticles != null) {

            for (int i = 0; i < jsonArticles.length(); i++) {

                JSONObject item = jsonArticles.optJSONObject(i);

                // An entry with an "ad" key becomes a Promotion even if it also has an "article"
                // key. An entry with neither key is skipped.
                if (item.has("ad")) {
                    Promotion promotion = new Promotion(item.optJSONObject("ad"));
                    items.add(promotion);
                } else {
                    JSONObject articleJson = item.optJSONObject("article");
                    if (articleJson != null) {
                        Article article = new Article(articleJson);
                        items.add(article);
                    }
                }
            }
        }
    }
}
