/*
 * Holds the draft of a place profile being created: a logo image, six gallery image slots, contact
 * and description texts, a profile type, a "want to manage" flag, and an address with coordinates.
 * The whole draft can travel in a Parcel. The gallery is kept compact: filled slots (both file and
 * thumbnail set) come first in their original relative order, and empty slots follow.
 * compactGallery restores that order, and getFirstEmptyImage and clearGalleryImage call it. The
 * indexed gallery methods read slots 0 to 5 directly, so they rely on the list holding six
 * entries.
 */
package ro.dornevik.main.models.create_items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import ro.dornevik.main.models.profile.ProfileType;

public class EVCreateItemPlace implements Parcelable {
    private EVCreateItemImage logoImage;
    /**
     * Each slot keeps its id, e.g. "gallery_image_2", even after compaction moves it to another
     * index, so ids name slots, not positions.
     */
    private ArrayList<EVCreateItemImage> galleryImages = new ArrayList<>();

    // details
    private String name;
    private ProfileType profileType;
    private String phone;
    private String email;
    private String website;
    private String facebook;
    private String description;
    private boolean wantToManage = false;

    // place
    private String address;
    private LatLng addressLatLng;

    public EVCreateItemPlace() {
        logoImage = new EVCreateItemImage("place_logo");
        // Creates six slots, the count the index checks and indexed loops below rely on.
        for (int i = 0; i < 6; i ++) {
            galleryImages.add(new EVCreateItemImage("gallery_image_" + i));
        }
    }

    // Parcelable support

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(logoImage, flags);
        // Written as a typed list; the Parcel constructor reads it back into the field's initially
        // empty list using EVCreateItemImage.CREATOR.
        out.writeTypedList(galleryImages);
        out.writeString(name);
        out.writeString(phone);
        out.writeString(email);
        out.writeString(website);
        out.writeString(facebook);
        out.writeString(description);
        out.writeString(address);
        out.writeSerializable(profileType);
        // The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        out.writeByte((byte) (wantToManage ? 1 : 0));
        out.writeParcelable(addressLatLng, flags);
    }

    /**
     * Android finds this field by name; both overridden methods forward to the helpers above them.
     */
    public static final Parcelable.Creator<EVCreateItemPlace> CREATOR = new Parcelable.Creator() {
        public EVCreateItemPlace readPlace(Parcel in) {
            return new EVCreateItemPlace(in);
        }

        public EVCreateItemPlace[] readPlaceArray(int size) {
            return new EVCreateItemPlace[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readPlace(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return readPlaceArray(size);
        }
    };


    /**
     * Reads fields in the same order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    public EVCreateItemPlace(Parcel in) {
        logoImage = in.readParcelable(EVCreateItemImage.class.getClassLoader());
        in.readTypedList(galleryImages, EVCreateItemImage.CREATOR);
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        website = in.readString();
        facebook = in.readString();
        description = in.readString();
        address = in.readString();
        profileType = (ProfileType) in.readSerializable();
        wantToManage = in.readByte() != 0;
        addressLatLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    // getter & setter

    public EVCreateItemImage getLogoImage() {
        return logoImage;
    }

    /**
     * An index outside 0 to 5 returns null instead of throwing.
     */
    public EVCreateItemImage getGalleryImage(int index) {
        if (index >= 0 && index < 6) {
            return galleryImages.get(index);
        }
        return null;
    }

    /**
     * Builds a new list in two passes, filled slots first and then empty ones, and swaps it in.
     * For example, filled, empty, filled, empty, empty, empty becomes slots 0, 2, 1, 3, 4, 5.
     */
    synchronized public void compactGallery() {
        ArrayList<EVCreateItemImage> gallery = new ArrayList<>();

        // Include filled images
        for (int i = 0; i < 6; i++) {
            if (galleryImages.get(i).hasFileAndThumbnail()) {
                gallery.add(galleryImages.get(i));
            }
        }

        // Include empty images
        for (int i = 0; i < 6; i++) {
            if (!galleryImages.get(i).hasFileAndThumbnail()) {
                gallery.add(galleryImages.get(i));
            }
        }

        galleryImages = gallery;
    }

    /**
     * Compacting first means the slot returned sits right after the last filled one; null is
     * returned when all six are filled.
     */
    public EVCreateItemImage getFirstEmptyImage() {
        compactGallery();
        for (int i = 0; i < 6; i++) {
            if (!galleryImages.get(i).hasFileAndThumbnail()) {
                return galleryImages.get(i);
            }
        }
        return null;
    }

    /**
     * After clearing, compaction shifts later filled images down, so this index then holds the
     * next filled image, if there is one.
     */
    public void clearGalleryImage(Context context, int index) {
        if (index >= 0 && index < 6) {
            // Clear image
            galleryImages.get(index).clearFiles(context);
            // Rearrange images
            compactGallery();
        }
    }

    /**
     * True when the logo or any gallery slot has both a file and a thumbnail.
     */
    public boolean hasAnyImage() {
        if (logoImage.hasFileAndThumbnail()) {
            return true;
        }
        for (EVCreateItemImage i: galleryImages) {
            if (i.hasFileAndThumbnail()) {
                return true;
            }
        }
        return false;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getAddressLatLng() {
        return addressLatLng;
    }

    public void setAddressAndLatLng(String address, LatLng addressLatLng) {
        this.address = address;
        this.addressLatLng = addressLatLng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isWantToManage() {
        return wantToManage;
    }

    public void toggleWantToManage() {
        wantToManage = !wantToManage;
    }
}
