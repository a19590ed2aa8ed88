/*
 * A keyed incident subcategory with a display name. It is created from JSON only inside this
 * package, by EVIncidentCategoryItem. It is parceled as two nullable strings, key then name.
 * Equality goes by key, so subcategories with the same key compare equal across separate parses.
 */
package ro.dornevik.main.models.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EVIncidentSubcategoryItem  implements Parcelable {
	private String key, name;
	
	/**
	 * Package-private, so outside this package subcategories come only from category parsing or a
	 * parcel.
	 */
	EVIncidentSubcategoryItem(JSONObject jsonSubcategory)
	{
		this.key = jsonSubcategory.optString("key");
		this.name = jsonSubcategory.optString("name");
	}

	public EVIncidentSubcategoryItem(Parcel in) {
		// Reads key then name, the same order writeToParcel uses.
		this.key = (String) in.readValue(String.class.getClassLoader());
		this.name = (String) in.readValue(String.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.key);
		dest.writeValue(this.name);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getKey()
	{
		return this.key;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Hashing and equality follow key only. name is ignored.
	 */
	@Override
	public int hashCode() {
		return this.key.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof EVIncidentSubcategoryItem && this.key.equals(((EVIncidentSubcategoryItem) o).key);
	}

	public static final Parcelable.Creator<EVIncidentSubcategoryItem> CREATOR = new Creator<EVIncidentSubcategoryItem>() {

		@Override
		public EVIncidentSubcategoryItem createFromParcel(Parcel source) {
			return new EVIncidentSubcategoryItem(source);
		}

		@Override
		public EVIncidentSubcategoryItem[] newArray(int size) {
			return new EVIncidentSubcategoryItem[size];
		}
	};
}
