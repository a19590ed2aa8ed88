/*
 * Stores the row size that every home row carries and writes it to a parcel as one int. EVHomeItem
 * writes this value before its own fields, so this int always comes first in the parcel.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

public class EVHomeBaseItem implements Parcelable {
	/**
	 * Set to 1 for "big" rows and 0 for paired rows by EVHomeAllItems.
	 */
	private int size;
	
	public EVHomeBaseItem(int size)
	{
		this.size = size;
	}

	/**
	 * Must read exactly what writeToParcel writes, and subclasses rely on this read happening
	 * first.
	 */
	public EVHomeBaseItem(Parcel parcel) {
		this.size = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.size);
	}
	
	public static final Parcelable.Creator<EVHomeBaseItem> CREATOR = new Creator<EVHomeBaseItem>() {
		
		@Override
		public EVHomeBaseItem[] newArray(int size) {
			return new EVHomeBaseItem[size];
		}
		
		@Override
		public EVHomeBaseItem createFromParcel(Parcel source) {
			return new EVHomeBaseItem(source);
		}
	};
}
