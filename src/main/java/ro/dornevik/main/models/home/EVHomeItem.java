/*
 * One home row holding either a single content block or two side-by-side blocks. Both are parsed
 * from JSON or restored from a parcel. The parcel layout is the base size int, then the first
 * contents, then the second contents. The read constructor follows that same order.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EVHomeItem extends EVHomeBaseItem implements Parcelable {
	private EVHomeItemContents item;
	/**
	 * Stays null for single-block rows; EVHomeAllItems uses that null to tell single rows from
	 * pairs.
	 */
	private EVHomeItemContents secondItem;
	
	public EVHomeItem(int size, JSONObject jsonOneItem)
	{
		super(size);
		this.item = new EVHomeItemContents(jsonOneItem);
	}
	
	public EVHomeItem(int size, JSONObject jsonItem, JSONObject jsonSecondItem)
	{
		super(size);
		this.item = new EVHomeItemContents(jsonItem);
		this.secondItem = new EVHomeItemContents(jsonSecondItem);
	}

	public EVHomeItem(Parcel parcel) {
		super(parcel);
		// readParcelable returns null for a slot that was written as null, so a single-block row
		// comes back with secondItem still null.
		this.item = parcel.readParcelable(EVHomeItemContents.class.getClassLoader());
		this.secondItem = parcel.readParcelable(EVHomeItemContents.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The base size is written first to match the super(parcel) call in the read constructor.
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(this.item, flags);
		parcel.writeParcelable(this.secondItem, flags);
	}

	public EVHomeItemContents getItem()
	{
		return this.item;
	}
	
	public EVHomeItemContents getSecondItem()
	{
		return this.secondItem;
	}
	
	public static final Parcelable.Creator<EVHomeItem> CREATOR = new Creator<EVHomeItem>() {
		
		@Override
		public EVHomeItem[] newArray(int size) {
			return new EVHomeItem[size];
		}
		
		@Override
		public EVHomeItem createFromParcel(Parcel source) {
			return new EVHomeItem(source);
		}
	};
}
