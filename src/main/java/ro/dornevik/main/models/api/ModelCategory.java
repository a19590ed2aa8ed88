/*
 * Reads a category name, image URL and a list of named counts from a JSON object, one NamedCount
 * for each entry of the models array.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelCategory implements Serializable {
    private static final long serialVersionUID = -1188012320505503405L;

    private String name;
    private String imageUrl;
    private ArrayList<NamedCount> models;

    public ModelCategory(JSONObject o) {
        models = new ArrayList<>();
        name = o.optString("name");
        imageUrl = o.optString("image_url");
        JSONArray modelArray = o.optJSONArray("models");
        // A missing models array leaves the list empty, never null; an entry that is not an object
        // passes null to NamedCount, which then throws.
        if (modelArray != null) {
            for (int i = 0; i < modelArray.length(); i++) {
                models.add(new NamedCount(modelArray.optJSONObject(i)));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<NamedCount> getModels() {
        return models;
    }


}
