/*
 * Parses the profile categories from a "profile_categories" JSON array. Each category records its
 * position in that array. Each one holds the profile types listed under "profile_types", and each
 * type points back to the category that owns it. That back-reference creates a cycle, which Java
 * serialization handles.
 */
package ro.dornevik.main.models.profile;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileCategory implements Serializable {
	private static final long serialVersionUID = 7962114141219265630L;
	private String key;
	private String name;
	/**
	 * Set by parseCategories to the array position, so the first category has index 0.
	 */
	private int index;
	private ArrayList<ProfileType> profileTypes = new ArrayList<ProfileType>();
	
	public ProfileCategory(JSONObject jsonObject, int index)
	{
		this.index = index;
		// Accepts an object wrapped under "profile_category" as well as a bare one.
		if(jsonObject.has("profile_category"))
			jsonObject = jsonObject.optJSONObject("profile_category");
		this.key = jsonObject.optString("key");
		this.name = jsonObject.optString("name");
		if(jsonObject.has("profile_types"))
		{
			JSONArray jsonTypes = jsonObject.optJSONArray("profile_types");
			for(int i=0; i<jsonTypes.length(); i++)
				this.profileTypes.add(new ProfileType(jsonTypes.optJSONObject(i), this));
		}
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public ArrayList<ProfileType> getProfileTypes()
	{
		return this.profileTypes;
	}
	
	public int getIndex()
	{
		return this.index;
	}
	
	public static ArrayList<ProfileCategory> parseCategories(JSONObject jsonObject)
	{
		JSONArray jsonCategories = jsonObject.optJSONArray("profile_categories");
		ArrayList<ProfileCategory> categories = new ArrayList<ProfileCategory>();
		// A missing array gives an empty list.
		if(jsonCategories != null)
			for(int i=0; i<jsonCategories.length(); i++)
				categories.add(new ProfileCategory(jsonCategories.optJSONObject(i), i));
		return categories;
	}
}
