/*
 * Models one left-menu entry together with its UI state (selected, expanded) and its nested
 * children. An item is either built from JSON or rebuilt from a Parcel. The JSON constructor turns
 * blank filter strings into null and works out the content type. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. matches compares two items only by
 * content type, filter and filters.
 */
package ro.dornevik.main.models.left_menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.helpers.ResourceTypes;

public class EVLeftMenuItem implements Parcelable{

    private String name;
    private String image;
    private String imageSelected;
    private String filter;
    private String filters;
    /**
     * EVLeftMenu.getFilteredItems keeps section items only when sections are asked for.
     */
    private Boolean isSection = false;
    private Boolean expandIfLoggedIn = false;
    private String contentType;
    private Boolean isSelected = false;
    private Boolean isExpanded = false;
    private Boolean isMoreLess = false;
    private ArrayList<EVLeftMenuItem> children = new ArrayList<EVLeftMenuItem>();

    /**
     * Of the constructors, only this one and the Parcel one can set isMoreLess to true; items
     * built from JSON keep it false.
     */
    public EVLeftMenuItem() {
        super();
        isMoreLess = true;
    }

    /**
     * Booleans travel as ints, with 1 meaning true. If this order and the order in writeToParcel
     * drift apart, every later field is read from the wrong slot.
     */
    public EVLeftMenuItem(Parcel in) {
        name = in.readString();
        image = in.readString();
        imageSelected = in.readString();
        filter = in.readString();
        filters = in.readString();
        isSection = in.readInt() == 1;
        expandIfLoggedIn = in.readInt() == 1;
        isSelected = in.readInt() == 1;
        isExpanded = in.readInt() == 1;
        isMoreLess = in.readInt() == 1;
        contentType = in.readString();

        // readTypedList appends into this list and rebuilds each child, and that child's own
        // children, through CREATOR.
        children = new ArrayList<EVLeftMenuItem>();
        in.readTypedList(children, EVLeftMenuItem.CREATOR);
    }

    public EVLeftMenuItem(JSONObject obj, Boolean section) {
        super();
        isSection = section;

        name = obj.optString("name");
        image = obj.optString("image");
        imageSelected = obj.optString("image_selected");
        filter = obj.optString("filter");
        // The string "null" in any case and the empty string both become Java null, as does a JSON
        // null that optString renders as "null". Later null checks and matches() then treat all of
        // these as no filter.
        if(filter != null &&
            (filter.compareToIgnoreCase("null") == 0 || filter.isEmpty())
        )
            filter = null;

        filters = obj.optString("filters");
        if(filters != null &&
            (filters.compareToIgnoreCase("null") == 0 || filters.isEmpty())
        )
            filters = null;

        // USER items, under which LeftMenuParser folds the user section, expand once the user is logged in.
        ResourceTypes.ResourceType type = ResourceTypes.fromApiName(obj.optString("type"));
        if(type == ResourceTypes.ResourceType.USER){
            this.expandIfLoggedIn = true;
        }

        // A filter starting with kEVMenuItem holds the content type; the filter is then the type without its last character
        if(filter != null && filter.startsWith("kEVMenuItem")) {
            contentType = filter;
            filter = obj.optString("type");
            // For example, a type of "events" becomes the filter "event", while contentType keeps
            // the kEVMenuItem string.
            filter = filter.substring(0, filter.length() - 1);
        }
        else {
            contentType = obj.optString("type");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(image);
        parcel.writeString(imageSelected);
        parcel.writeString(filter);
        parcel.writeString(filters);
        parcel.writeInt(isSection ? 1 : 0);
        parcel.writeInt(expandIfLoggedIn ? 1 : 0);
        parcel.writeInt(isSelected ? 1 : 0);
        parcel.writeInt(isExpanded ? 1 : 0);
        parcel.writeInt(isMoreLess ? 1 : 0);
        parcel.writeString(contentType);
        parcel.writeTypedList(children);
    }

    public void addChild(EVLeftMenuItem menuItem){
        children.add(menuItem);
    }

    public ArrayList<EVLeftMenuItem> getChildren(){
        return this.children;
    }

    public Boolean getMoreLess(){
        return this.isMoreLess;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    /**
     * EVLeftMenu.clearSelection resets this flag on top-level items and their direct children
     * only, not on deeper levels.
     */
    public void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setExpanded(Boolean isExpanded) { this.isExpanded = isExpanded; }

    public Boolean getExpanded(){
        return isExpanded;
    }

    public Boolean getExpandIfLoggedIn(){
        return this.expandIfLoggedIn;
    }

    public Boolean getSection() {
        return isSection;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageSelected() {
        return imageSelected;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * The stored string is converted again on every call rather than cached.
     */
    public ResourceTypes.ResourceType getContentType() {
        return ResourceTypes.fromApiName(contentType);
    }

    public String getFilters() {
        return filters;
    }

    /**
     * Check if the item matches another given object.
     * @param obj Must be a EVLeftMenuItem too
     * @return True if the objects meet all the following conditions :
     * - obj is a EVLeftMenuItem
     * - obj's filter matches this filter
     * - obj's filters match this filters
     * - obj's contentType matches this contentType
     */
    public boolean matches(Object obj) {
        if(obj == null || !(obj instanceof EVLeftMenuItem)) return false;

        EVLeftMenuItem item = (EVLeftMenuItem) obj;
        // Each of the three pairs must be both null or equal; content types are compared with ==
        // and strings with equals. Name, images and flags are ignored, so items with different
        // names but the same type and filters still match.
        return (
            (item.getContentType() == null && getContentType() == null) ||
            (item.getContentType() != null && item.getContentType() == getContentType())
        )&& (
            (item.getFilter() == null && getFilter() == null) ||
            (item.getFilter() != null && item.getFilter().equals(getFilter()))
        )&& (
            (item.getFilters() == null && getFilters() == null) ||
            (item.getFilters() != null && item.getFilters().equals(getFilters()))
        );
    }

    /**
     * EVLeftMenu.getFilteredItems hides items for which this is true unless the session is logged
     * in.
     */
    public boolean isLogout() {
        return getContentType() == ResourceTypes.ResourceType.LOGOUT;
    }

    public static final Parcelable.Creator<EVLeftMenuItem> CREATOR = new Parcelable.Creator<EVLeftMenuItem>() {
        @Override
        public EVLeftMenuItem createFromParcel(Parcel parcel) {
            return new EVLeftMenuItem(parcel);
        }

        @Override
        public EVLeftMenuItem[] newArray(int i) {
            return new EVLeftMenuItem[i];
        }
    };
}
