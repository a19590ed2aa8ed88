/*
 * Draft of a new incident report that the user builds step by step and that survives being
 * parceled. A new draft starts at the device's last location if that point lies inside the
 * selected city's bounds. Otherwise it starts at the city's own point. Images are capped at six.
 * Their names come from a synchronized counter, and the counter is not parceled, so a restored
 * draft numbers images from 1 again.
 */
package ro.dornevik.main.models.incidents;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.create_items.EVCreateItemImage;

public class EVIncidentNewItem implements Parcelable {
	private EVIncidentSubcategoryItem subcategory;
	private LatLng location;
	
	private String summary = "";
	private String address = "";
	/**
	 * Starts true for every new draft; it is kept across parceling as one byte.
	 */
	private boolean checkStatus = true;
	/**
	 * Capped at 6 by createImage and addImage.
	 */
	private List<EVCreateItemImage> images = new ArrayList<>();
	
	/**
	 * Only nextImageIndex changes this counter, under the object lock.
	 */
	private volatile int imagesNextIndex;

	public EVIncidentNewItem() {
		this.imagesNextIndex = 0;
		Location latestLocation = EVAppController.getInstance().getLocationProvider().getLastLocation();
		if(latestLocation == null)
		{
			this.location = EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng();
		}
		else
		{
			// use the device location only when it lies inside the region bounds
			LatLng latLng = new LatLng(latestLocation.getLatitude(),latestLocation.getLongitude());
			LatLngBounds bb = EVAppController.getInstance().getAppSettings().getSelectedCity().getBounds();
			// Example: the device is at a point outside the selected city's rectangle, so the
			// draft starts at the city's point. If the city has no bounds, the city point is also
			// used.
			if(bb != null && bb.contains(latLng))
				this.location = latLng;
			else
				this.location = EVAppController.getInstance().getAppSettings().getSelectedCity().getLatLng();
		}
	}
	
	public EVIncidentNewItem(Parcel in) {
		// Read order: subcategory, summary, location, address, status byte, images. It must mirror
		// writeToParcel field for field.
		this.subcategory = in.readParcelable(EVIncidentSubcategoryItem.class.getClassLoader());
		this.summary = (String) in.readValue(String.class.getClassLoader());
		this.location = in.readParcelable(LatLng.class.getClassLoader());
		this.address = (String) in.readValue(String.class.getClassLoader());
		this.checkStatus = in.readByte() != 0;
		this.images = new ArrayList<EVCreateItemImage>();
		in.readTypedList(this.images, EVCreateItemImage.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.subcategory, flags);
		dest.writeValue(this.summary);
		dest.writeParcelable(this.location, flags);
		dest.writeValue(this.address);
		dest.writeByte((byte) (this.checkStatus ? 1 : 0));
		dest.writeTypedList(this.images);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public EVIncidentSubcategoryItem getSubcategory()
	{
		return this.subcategory;
	}
	
	public void setSubcategory(EVIncidentSubcategoryItem subcat)
	{
		this.subcategory = subcat;
	}
	
	public String getSummary()
	{
		return this.summary;
	}
	
	public void setSummary(String summary)
	{
		this.summary = summary;
	}
	
	public LatLng getLocation()
	{
		return this.location;
	}
	
	public void setLocation(LatLng location)
	{
		this.location = location;
	}
	
	public String getAddress()
	{
		return this.address;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public boolean isCheckStatus()
	{
		return this.checkStatus;
	}
	
	public void setCheckStatus(boolean checkStatus)
	{
		this.checkStatus = checkStatus;
	}
	
	/**
	 * Pre-increments, so the first image created gets the name "1", the second "2", and so on.
	 */
	private synchronized int nextImageIndex()
	{
		this.imagesNextIndex += 1;
		return this.imagesNextIndex;
	}
	
	public List<EVCreateItemImage> getImages()
	{
		// Returns the live list, which is not synchronized; changes made here skip the six-image
		// check.
		return this.images;
	}
	
	public synchronized void removeImage(EVCreateItemImage image, Context context)
	{
		// Without a context the image is neither cleared nor removed, and the call does nothing.
		if(context == null)
			return;
		// The image's files are cleared before it leaves the list.
		image.clearFiles(context);
		this.images.remove(image);
	}
	
	public synchronized EVCreateItemImage createImage()
	{
		// Only the current count is checked and nothing is added here. The caller must still pass
		// the result to addImage, which checks the limit again.
		if(this.images.size() >= 6)
			throw new IllegalStateException("Cannot add more than 6 images to a Incident Report");
		return new EVCreateItemImage(String.valueOf(nextImageIndex()));
	}
	
	public synchronized void addImage(EVCreateItemImage image)
	{
		if(this.images.size() >= 6)
			throw new IllegalStateException("Cannot add more than 6 images to a Incident Report");
		this.images.add(image);
	}

	public static final Parcelable.Creator<EVIncidentNewItem> CREATOR = new Creator<EVIncidentNewItem>() {

		@Override
		public EVIncidentNewItem createFromParcel(Parcel source) {
			return new EVIncidentNewItem(source);
		}

		@Override
		public EVIncidentNewItem[] newArray(int size) {
			return new EVIncidentNewItem[size];
		}
	};
}
