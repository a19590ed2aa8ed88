/*
 * Holds the display fields for one home block, parsed from a JSON object. The type string resolves
 * to a ResourceType on demand. title, filter and filters are normalized so that empty or "null"
 * text becomes a real null. image and contentType are stored as given. All five strings are
 * parceled in one fixed order.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ResourceTypes.ResourceType;

public class EVHomeItemContents implements Parcelable {
	private String title, image, filter, filters, contentType; 
	
	public EVHomeItemContents(JSONObject jsonItem)
	{
		this.title = jsonItem.optString("title");
		// Any case of "null" is caught, and so is an empty string. Either way the field is set to
		// null, so callers only have to test for null.
		if(this.title != null && (this.title.isEmpty() || this.title.compareToIgnoreCase("null") == 0))
			this.title = null;
		// image is not normalized and may hold an empty or "null" string.
		this.image = jsonItem.optString("image");
		this.filter = jsonItem.optString("filter");
		if(this.filter != null && (this.filter.compareToIgnoreCase("null") == 0 || this.filter.isEmpty()))
			this.filter = null;
		this.filters = jsonItem.optString("filters");
		if(this.filters != null && (this.filters.compareToIgnoreCase("null") == 0 || this.filters.isEmpty()))
			this.filters = null;
		// Read from the JSON key "type" and kept raw; getResourceType converts it each time it is
		// called.
		this.contentType = jsonItem.optString("type");
	}

	public EVHomeItemContents(Parcel parcel) {
		// The read order must match writeToParcel exactly (title, image, filter, filters,
		// contentType). Any change must be made in both places.
		this.title = parcel.readString();
		this.image = parcel.readString();
		this.filter = parcel.readString();
		this.filters = parcel.readString();
		this.contentType = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.title);
		parcel.writeString(this.image);
		parcel.writeString(this.filter);
		parcel.writeString(this.filters);
		parcel.writeString(this.contentType);
	}
	
	public ResourceType getResourceType()
	{
		// EVHomeAllItems calls this to decide whether a row is kept.
		return ResourceTypes.fromApiName(this.contentType);
	}
	
	public static final Parcelable.Creator<EVHomeItemContents> CREATOR = new Creator<EVHomeItemContents>() {
		
		@Override
		public EVHomeItemContents[] newArray(int size) {
			return new EVHomeItemContents[size];
		}
		
		@Override
		public EVHomeItemContents createFromParcel(Parcel source) {
			return new EVHomeItemContents(source);
		}
	};
}
