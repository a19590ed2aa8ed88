/*
 * Holds a tag's id, name and image URL, either read from JSON keys or built from resources as a
 * catch-all entry.
 */
package ro.dornevik.main.models;

import android.content.Context;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

public class LocationTag {
	
	public String id;
	public String name;
	public String imageUrl;
	
	private static String DEFAULT_IMAGE_URL = "http://assets.example/static_assets/articles/default_source_image.png";
	public LocationTag(JSONObject jObject){
		this.id = jObject.optString("id");
		this.name = jObject.optString("name");
		this.imageUrl = jObject.optString("image_url");
	}

    /**
     * This form has a null id, the all_sources string as its name and the default image, so it is
     * not tied to any one tag.
     */
    public LocationTag(Context c) {
        this.id = null;
        this.name = c.getResources().getString(R.string.all_sources);
        this.imageUrl = DEFAULT_IMAGE_URL;
    }

	public String getId() {
		return this.id;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getName() {
		return this.name;
	}

}
