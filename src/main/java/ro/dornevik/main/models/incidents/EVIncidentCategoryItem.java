/*
 * Holds a top-level incident category with its key, name, image and subcategories. Categories are
 * parsed from a JSON "categories" array and can be passed between components as a Parcelable. The
 * parcel layout is three nullable strings followed by a typed list of subcategories. Equality and
 * hashing go by key alone, so categories work as map keys or set members no matter how their names
 * differ.
 */
package ro.dornevik.main.models.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EVIncidentCategoryItem implements Parcelable {
	private String key, name, imageUrl;
	private List<EVIncidentSubcategoryItem> subcategories;

	public EVIncidentCategoryItem(Parcel in) {
		// readValue is paired with writeValue, which also writes a type tag, so a null string
		// restores as null.
		this.key = (String) in.readValue(String.class.getClassLoader());
		this.name = (String) in.readValue(String.class.getClassLoader());
		this.imageUrl = (String) in.readValue(String.class.getClassLoader());
		// The list is created before readTypedList fills it, because readTypedList adds into an
		// existing list.
		this.subcategories = new ArrayList<EVIncidentSubcategoryItem>();
		in.readTypedList(this.subcategories, EVIncidentSubcategoryItem.CREATOR);
	}
	
	private EVIncidentCategoryItem(JSONObject jsonCategory)
	{
		// Always non-null, even when the JSON has no "subcategories", so getSubcategories never
		// returns null.
		this.subcategories = new ArrayList<EVIncidentSubcategoryItem>();
		this.key = jsonCategory.optString("key");
		this.name = jsonCategory.optString("name");
		this.imageUrl = jsonCategory.optString("image_url");
		JSONArray jsonSubcategories = jsonCategory.optJSONArray("subcategories");
		if(jsonSubcategories != null)
		{
			for(int iI=0; iI<jsonSubcategories.length(); ++iI)
			{
				// Each array element becomes a subcategory in array order; no entries are filtered
				// or deduplicated.
				this.subcategories.add(new EVIncidentSubcategoryItem(jsonSubcategories.optJSONObject(iI)));
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.key);
		dest.writeValue(this.name);
		dest.writeValue(this.imageUrl);
		// Written last, to match the read constructor, which reads the list after the three
		// strings.
		dest.writeTypedList(this.subcategories);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getImageUrl()
	{
		return this.imageUrl;
	}
	
	public List<EVIncidentSubcategoryItem> getSubcategories()
	{
		// Returns the live list, so changes made by the caller are seen by this category and by
		// later parceling.
		return this.subcategories;
	}
	
	@Override
	public int hashCode() {
		// Hashes the key only, which keeps it consistent with equals.
		return this.key.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		// Two categories are equal when their keys match.
		return o != null && o instanceof EVIncidentCategoryItem && this.key.equals(((EVIncidentCategoryItem) o).key);
	}

	public static final Parcelable.Creator<EVIncidentCategoryItem> CREATOR = new Creator<EVIncidentCategoryItem>() {

		@Override
		public EVIncidentCategoryItem createFromParcel(Parcel source) {
			return new EVIncidentCategoryItem(source);
		}

		@Override
		public EVIncidentCategoryItem[] newArray(int size) {
			return new EVIncidentCategoryItem[size];
		}
	};
	
	/**
	 * Entries keep the order of the "categories" array. A missing array gives an empty list.
	 */
	public static ArrayList<EVIncidentCategoryItem> parseCategories(JSONObject jsonResponse)
	{
		ArrayList<EVIncidentCategoryItem> allCategories = new ArrayList<EVIncidentCategoryItem>();
		JSONArray jsonCategories = jsonResponse.optJSONArray("categories");
		if(jsonCategories != null)
		{
			for(int iI=0; iI<jsonCategories.length(); ++iI)
			{
				allCategories.add(new EVIncidentCategoryItem(jsonCategories.optJSONObject(iI)));
			}
		}
		return allCategories;
	}
}
