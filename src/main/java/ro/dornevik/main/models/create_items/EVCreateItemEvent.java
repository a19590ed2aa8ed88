/*
 * Holds the draft of an event being created: a cover image slot, dates, texts, a type, and either
 * a free address with coordinates or a host place. The whole draft can be passed between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle fields in exactly
 * the same order, since a Parcel carries no field names. The address setter and setHost keep the
 * two ways of placing the event apart: giving one a non-null value clears the other.
 */
package ro.dornevik.main.models.create_items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import ro.dornevik.main.models.EventType;
import ro.dornevik.main.models.api.Place2;

public class EVCreateItemEvent implements Parcelable {

    /**
     * The no-argument constructor creates this with the fixed id "event_cover", so drafts built
     * that way always have a cover slot; afterwards it is only replaced when reading from a
     * Parcel.
     */
    private EVCreateItemImage coverImage;

    // details
    private Date startDate;
    private Date endDate;
    private String name;
    private String description;

    // place
    private String address;
    private LatLng addressLatLng;
    private Place2 organiser;
    private Place2 host;

    private EventType type;

    public EVCreateItemEvent() {
        coverImage = new EVCreateItemImage("event_cover");
    }

    // Parcelable support

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(coverImage, flags);

        // A null date is written as -1, and the Parcel constructor turns -1 back into null; any
        // other value is the millisecond time from Date.getTime.
        out.writeLong(startDate != null ? startDate.getTime() : -1);
        out.writeLong(endDate != null ? endDate.getTime() : -1);
        out.writeString(name);
        out.writeString(description);
        out.writeString(address);
        // Place2 and EventType travel as Serializable, so the Parcel constructor casts what
        // readSerializable returns back to those types.
        out.writeSerializable(organiser);
        out.writeSerializable(host);
        out.writeSerializable(type);
        out.writeParcelable(addressLatLng, flags);
    }

    /**
     * Android looks up this static field by name to rebuild events from a Parcel; createFromParcel
     * and newArray just forward to the helper methods above them.
     */
    public static final Parcelable.Creator<EVCreateItemEvent> CREATOR = new Parcelable.Creator() {
        public EVCreateItemEvent readEvent(Parcel in) {
            return new EVCreateItemEvent(in);
        }

        public EVCreateItemEvent[] readEventArray(int size) {
            return new EVCreateItemEvent[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readEvent(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return readEventArray(size);
        }
    };


    /**
     * Reads in the same order writeToParcel writes: cover image, start, end, name, description,
     * address, organiser, host, type, coordinates.
     */
    public EVCreateItemEvent(Parcel in) {
        coverImage = in.readParcelable(EVCreateItemImage.class.getClassLoader());

        long t = in.readLong();
        startDate = t == -1 ? null : new Date(t);

        t = in.readLong();
        endDate = t == -1 ? null : new Date(t);

        name = in.readString();
        description = in.readString();
        address = in.readString();
        organiser = (Place2) in.readSerializable();
        host = (Place2) in.readSerializable();
        type = (EventType) in.readSerializable();
        addressLatLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    // getter & setter

    public EVCreateItemImage getCoverImage() {
        return coverImage;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getAddressLatLng() {
        return addressLatLng;
    }

    /**
     * Setting a non-null address drops the host, so the event is placed either at an address or at
     * a host place; a null address leaves the current host untouched.
     */
    public void setAddressAndLatLng(String address, LatLng addressLatLng) {
        this.address = address;
        this.addressLatLng = addressLatLng;
        if (address != null) {
            host = null;
        }
    }

    public Place2 getOrganiser() {
        return organiser;
    }

    public void setOrganiser(Place2 organiser) {
        this.organiser = organiser;
    }

    public Place2 getHost() {
        return host;
    }

    /**
     * The reverse of setAddressAndLatLng: a non-null host clears both address and coordinates,
     * while a null host leaves them as they are.
     */
    public void setHost(Place2 host) {
        this.host = host;
        if (host != null) {
            address = null;
            addressLatLng = null;
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }
}
