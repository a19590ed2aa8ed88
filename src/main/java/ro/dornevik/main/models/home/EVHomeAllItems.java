/*
 * Turns a JSON home feed into a Parcelable list of home rows that an Android component can pass
 * along. The constructor walks the "items" array. A "big" entry becomes a row of size 1 on its
 * own. Any other entry is paired with the entry right after it into a row of size 0. A row is kept
 * only when its contents map to a known resource type. The list is parceled as a typed list of
 * EVHomeItem, so both directions depend on EVHomeItem.CREATOR.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceTypes.ResourceType;

public class EVHomeAllItems implements Parcelable {
	/**
	 * Holds only rows that passed the resource-type check, in feed order.
	 */
	private ArrayList<EVHomeItem> items = new ArrayList<EVHomeItem>();
	
	public EVHomeAllItems(JSONObject jsonHomeAllItems)
	{
		JSONArray jsonItems = jsonHomeAllItems.optJSONArray("items");
		
		// Checking jsonItems for null in the loop condition means a feed without "items" gives an
		// empty list.
		for(int iI=0; jsonItems != null && iI<jsonItems.length(); ++iI)
		{
			JSONObject jsonItem = jsonItems.optJSONObject(iI);
			
			if(jsonItem.optString("size").compareToIgnoreCase("big") == 0)
			{
				EVHomeItem item = new EVHomeItem(1, jsonItem);
				if(item.getItem().getResourceType() != ResourceType.UNKNOWN && (item.getSecondItem() == null || item.getSecondItem().getResourceType() != ResourceType.UNKNOWN))
					this.items.add(item);
			}
			else
			{
				// small items are paired with the following entry
				++iI;
				// With an odd number of trailing non-big entries, the last one has no partner and
				// is dropped. For example, [small A, big B, small C] gives one pair (A, B) of size
				// 0, then C is skipped, because the pairing takes the next entry whatever its
				// size.
				if(iI < jsonItems.length())
				{
					JSONObject secondJsonItem = jsonItems.optJSONObject(iI);
					EVHomeItem item = new EVHomeItem(0, jsonItem, secondJsonItem);
					// A pair is kept only when both halves resolve to a known type; one UNKNOWN
					// half drops the whole pair.
					if(item.getItem().getResourceType() != ResourceType.UNKNOWN && (item.getSecondItem() == null || item.getSecondItem().getResourceType() != ResourceType.UNKNOWN))
						this.items.add(item);
				}
			}
		}
	}

	public EVHomeAllItems(Parcel parcel) {
		parcel.readTypedList(this.items, EVHomeItem.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeTypedList(this.items);
	}
	
	public static final Parcelable.Creator<EVHomeAllItems> CREATOR = new Creator<EVHomeAllItems>() {
		
		@Override
		public EVHomeAllItems[] newArray(int size) {
			return new EVHomeAllItems[size];
		}
		
		@Override
		public EVHomeAllItems createFromParcel(Parcel source) {
			return new EVHomeAllItems(source);
		}
	};
}
