/*
 * Builds a place model from a JSON object. Blank text and text reading "null" become null, missing
 * keys fall back (uid for id, image_url for logo, the cover object's url for the cover), and
 * nested objects and arrays are wrapped in their own model types. Nested parent and network
 * entries are parsed recursively as further places. cacheImages downloads the cover and logo and
 * records their local URIs, which matchesSavedImage and the saved-URI getters read.
 * deleteSavedImages removes those files unless a saved event or another saved place in the user
 * session still refers to them. Equality and hashing go by id only.
 */
package ro.dornevik.main.models.api;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.images.ImageUtils;

public class Place2 implements Serializable {
    /**
     * Tag passed to Logger for the image caching messages.
     */
    private static final String logTag = "ak";
    private static final long serialVersionUID = 7928347469603372063L;

    /**
     * Read from "id", or from "uid" when "id" is missing or empty; equals and hashCode compare and
     * hash only this value.
     */
    private String id;
    private String name;
    private String description;
    /**
     * Read from "logo_url", falling back to "image_url"; also handed to the location model and
     * downloaded by cacheImages.
     */
    private String logoUrl;
    /**
     * Read from "cover_url", but replaced by the cover object's "url" when that object carries
     * one.
     */
    private String coverUrl;
    private String category;
    private String categoryLabels;
    private String dornevikPageUrl;
    /**
     * These boxed flags are filled with optBoolean, so after construction each holds true or
     * false, false for a missing key.
     */
    private Boolean hasMenu;
    private Boolean hasOffers;
    private Boolean hasPriceList;
    private Boolean hasEvents;
    private Boolean hasDeliveries;
    private int menuProductCount;
    private int boardsCount;
    private int activeOffersCount;
    private int dailyMenuCount;
    private int priceListCount;
    private int upcomingEventsCount;
    /**
     * Kept as the raw JSON text; no numeric conversion is done.
     */
    private String distanceInKmFromUserLocation;
    private int activeSubscriptionsCount;
    private boolean isPremium;
    private String pkey;
    private String editFormUrl;
    private String updatedAt;
    private String videoUrl;

    /**
     * Null when the array is missing or empty, rather than an empty list.
     */
    private ArrayList<InfoField2> attributes;
    private ReviewSummary ratings;
    private OpenStatus isOpen;
    private Gallery gallery;
    private Place3 location;
    /**
     * 1.0 unless the cover object supplies a ratio.
     */
    private float coverRatio;

    private boolean canHaveFollowers;

    private boolean hasPanorama;
    private Link panorama;
    private InfoField action;

    private ActionList actions;
    private ActionList defaultActions;
    private Account owners;

    /**
     * Null unless a non-empty array was sent.
     */
    private ArrayList<ProfileGroup> linkedProfiles;
    /**
     * Mixes Place2 and Place3 entries; null when the array is missing or empty.
     */
    private ArrayList<Serializable> networks;
    private SubscriptionSettings subscription;
    private ArrayList<ProfileSection> profileSections;
    private ArrayList<UserProfile> followerUsers;
    private OpeningHours todayBusinessHours;
    private ArrayList<OpeningHours> businessHours = new ArrayList<>();

    /**
     * Parsed recursively from the nested "parent" object, so it may carry its own parent.
     */
    private Place2 parent;

    /**
     * URI text of the locally cached cover, set by cacheImages; null before a save succeeds and
     * after a failed one.
     */
    private String savedCoverPath = null;
    private String savedLogoPath = null;
    /**
     * Lists initialized here are never null after construction; they stay empty when the JSON
     * lacks them.
     */
    private ArrayList<Contact> contactDetails = new ArrayList<>();
    private Badge badge = null;
    private ArrayList<ModelCategory> tableProducers = new ArrayList<>();
    private Listing cityCard = null;
    private ArrayList<LocalizedUrl> multimedia = new ArrayList<>();

    /**
     * Notified by cacheImages once both image saves have reported.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * Counts the completions shared by the two save callbacks. reachedLimit increments before
     * comparing, so with a limit of 2 the first call returns false (count 1) and the second
     * returns true (count 2).
     */
    private static class Throttle {
        private int limit = 2;
        private int count = 0;

        private boolean reachedLimit() {
            this.count++;
            return this.count >= this.limit;
        }
    }

    /**
     * Starts the cover save and the logo save into the same folder. Each callback, on success or
     * failure, records or clears its path and then ticks the shared throttle. callback.onDone
     * therefore runs on the second report, in whichever order the saves finish, and even when one
     * or both saves fail.
     */
    public void cacheImages(final Context context, final Callback callback) {
        final Throttle throttle = new Throttle();
        ImageUtils.saveImageFromUrl(context, this.coverUrl, "saved_places_images", new ImageUtils.SaveCallback() {
            @Override
            public void onSaved(Uri uri) {
                // Stored as text; getSavedCoverUri parses it back into a Uri.
                Place2.this.savedCoverPath = uri.toString();

                Logger.d(logTag, "Cover saved : " + Place2.this.savedCoverPath);

                if (throttle.reachedLimit()) {
                    callback.onDone();
                }
            }

            @Override
            public void onSaveFailed() {
                // Clearing the path on failure leaves no stale URI for matchesSavedImage or
                // deleteSavedImages to act on.
                Place2.this.savedCoverPath = null;

                Logger.d(logTag, "Failed to save cover");

                if (throttle.reachedLimit()) {
                    callback.onDone();
                }
            }
        });

        ImageUtils.saveImageFromUrl(context, this.logoUrl, "saved_places_images", new ImageUtils.SaveCallback() {
            @Override
            public void onSaved(Uri uri) {
                Place2.this.savedLogoPath = uri.toString();

                Logger.d(logTag, "Logo saved : " + Place2.this.savedLogoPath);

                if (throttle.reachedLimit()) {
                    callback.onDone();
                }
            }

            @Override
            public void onSaveFailed() {
                Place2.this.savedLogoPath = null;

                Logger.d(logTag, "Failed to save logo");

                if (throttle.reachedLimit()) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Lets deleteSavedImages ask whether this place still points at a given cached file; uri must
     * be non-null because equals is called on it.
     */
    public boolean matchesSavedImage(String uri) {
        return uri.equals(this.savedCoverPath) || uri.equals(this.savedLogoPath);
    }

    /**
     * Handles the cover and logo paths in turn. For each path it scans the session's saved events
     * and every other saved place; the place itself is skipped through the id-based equals. The
     * flag ends true when any of them still uses the file, and the file is removed only if the
     * flag stays false. For example, if two saved places share a logo URI, deleting one keeps the
     * file, and deleting the last one removes it.
     */
    public void deleteSavedImages() {
        // delete the saved files unless another saved event or place still uses them
        if (this.savedCoverPath != null) {
            boolean shouldDelete = false;
            for (Event2 e : EVAppController.getInstance().getUserSession().getSavedEvents()) {
                if (e.isUsingPath(this.savedCoverPath)) {
                    shouldDelete = true;
                }
            }

            for (Place2 p : EVAppController.getInstance().getUserSession().getSavedPlaces()) {
                if (!p.equals(this) && p.matchesSavedImage(this.savedCoverPath)) {
                    shouldDelete = true;
                }
            }

            if (!shouldDelete) {
                ImageUtils.deleteFile(Uri.parse(this.savedCoverPath));
            }
        }

        if (this.savedLogoPath != null) {
            String uriToCheck = this.savedLogoPath;

            boolean shouldDelete = false;
            for (Event2 e : EVAppController.getInstance().getUserSession().getSavedEvents()) {
                if (e.isUsingPath(uriToCheck)) {
                    shouldDelete = true;
                }
            }

            for (Place2 p : EVAppController.getInstance().getUserSession().getSavedPlaces()) {
                if (!p.equals(this) && p.matchesSavedImage(uriToCheck)) {
                    shouldDelete = true;
                }
            }

            if (!shouldDelete) {
                ImageUtils.deleteFile(Uri.parse(uriToCheck));
            }
        }
    }

    /**
     * The order of reads matters. id, name and logoUrl are settled before the location model
     * receives them, and name is set before the action field takes it as its title. coverUrl from
     * "cover_url" may still be overwritten later by the cover object.
     */
    public Place2(JSONObject obj) {
        // A missing "id" yields an empty string, which triggers the "uid" fallback.
        id = obj.optString("id");
        if (id == null || id.isEmpty())
            id = obj.optString("uid");

        // A JSON null comes back from optString as the text "null", so that text in any case and
        // blank text both become null; updatedAt and description are handled the same way.
        editFormUrl = obj.optString("edit_form_url", "");
        if (editFormUrl.compareToIgnoreCase("null") == 0 || editFormUrl.trim().isEmpty())
            editFormUrl = null;

        updatedAt = obj.optString("updated_at", "");
        if (updatedAt.compareToIgnoreCase("null") == 0 || updatedAt.trim().isEmpty())
            updatedAt = null;

        name = obj.optString("name");
        isPremium = obj.optBoolean("is_premium");
        description = obj.optString("description");
        if (description.compareToIgnoreCase("null") == 0 || description.trim().isEmpty())
            description = null;
        // Only empty text or exactly lowercase "null" is cleared here; blank text or other casings
        // are kept.
        videoUrl = obj.optString("video_url");
        if (videoUrl.isEmpty() || videoUrl.equals("null"))
            videoUrl = null;

        logoUrl = obj.optString("logo_url");
        // If both logo keys are missing, logoUrl stays an empty string.
        if (logoUrl == null || logoUrl.isEmpty()) {
            logoUrl = obj.optString("image_url");
        }
        coverUrl = obj.optString("cover_url");

        category = obj.optString("category");
        categoryLabels = obj.optString("category_labels");

        activeSubscriptionsCount = obj.optInt("active_subscriptions_count");

        dornevikPageUrl = obj.optString("dornevik_page_url");

        hasMenu = obj.optBoolean("has_menu");
        hasOffers = obj.optBoolean("has_offers");
        hasPriceList = obj.optBoolean("has_price_list");
        hasEvents = obj.optBoolean("has_events");
        hasDeliveries = obj.optBoolean("has_deliveries");

        // optJSONObject returns null when "subscription" is absent, and that null is passed to
        // SubscriptionSettings as is.
        subscription = new SubscriptionSettings(obj.optJSONObject("subscription"));

        menuProductCount = obj.optInt("menu_product_count");
        boardsCount = obj.optInt("boards_count");
        activeOffersCount = obj.optInt("active_offers_count");
        priceListCount = obj.optInt("price_list_count");
        upcomingEventsCount = obj.optInt("upcoming_events_count");
        dailyMenuCount = obj.optInt("daily_menu_count");
        distanceInKmFromUserLocation = obj.optString("distance_in_km_from_user_location");

        if (obj.optJSONObject("ratings") != null) {
            ratings = new ReviewSummary(obj.optJSONObject("ratings"));
        } else {
            ratings = null;
        }

        // A present key gives OPEN or CLOSED by its boolean value, and an absent key gives
        // NO_SCHEDULE. A present value that is not a boolean reads as false and so gives CLOSED.
        if (obj.has("is_open")) {
            if (obj.optBoolean("is_open")) {
                isOpen = OpenStatus.OPEN;
            } else {
                isOpen = OpenStatus.CLOSED;
            }
        } else {
            isOpen = OpenStatus.NO_SCHEDULE;
        }

        // gallery stays null when the array is missing or empty.
        JSONArray galleryArray = obj.optJSONArray("gallery");
        if (galleryArray != null && galleryArray.length() > 0) {
            gallery = new Gallery(galleryArray);
        }

        // Non-object entries are skipped, so the list can be shorter than the JSON array.
        if (obj.optJSONArray("attributes") == null || obj.optJSONArray("attributes").length() <= 0) {
            attributes = null;
        } else {
            JSONArray attributesArray = obj.optJSONArray("attributes");
            attributes = new ArrayList<InfoField2>();
            for (int i = 0; i < attributesArray.length(); ++i) {
                if (attributesArray.optJSONObject(i) != null) {
                    attributes.add(new InfoField2(attributesArray.optJSONObject(i)));
                }
            }
        }

        // Recursion ends when a nested place has no "parent" object.
        if (obj.optJSONObject("parent") == null)
            parent = null;
        else
            parent = new Place2(obj.optJSONObject("parent"));

        // Receives the already resolved id, name and logoUrl, so the location reflects the "uid"
        // and "image_url" fallbacks.
        if (obj.optJSONObject("location") != null)
            location = new Place3(obj.optJSONObject("location"), id, name, logoUrl);
        else
            location = null;

        canHaveFollowers = obj.optBoolean("can_have_followers");

        hasPanorama = obj.optBoolean("has_panorama");
        JSONObject panoramaJSON = obj.optJSONObject("panorama");
        if (panoramaJSON == null) {
            panorama = null;
        } else {
            panorama = new Link(panoramaJSON);
        }

        // A missing or empty array leaves actions null; the same variable is then reused for
        // "default_actions" with the same rule.
        JSONArray actionsArray = obj.optJSONArray("actions");
        if (actionsArray != null && actionsArray.length() > 0) {
            actions = new ActionList(actionsArray);
        }
        actionsArray = obj.optJSONArray("default_actions");
        if (actionsArray != null && actionsArray.length() > 0) {
            defaultActions = new ActionList(actionsArray);
        }


        if (obj.has("linked_profiles")) {
            JSONArray linkedGroupsJson = obj.optJSONArray("linked_profiles");
            if (linkedGroupsJson != null && !(linkedGroupsJson.length() == 0)) {
                linkedProfiles = new ArrayList<ProfileGroup>();
                for (int i = 0; i < linkedGroupsJson.length(); ++i) {
                    linkedProfiles.add(new ProfileGroup(linkedGroupsJson.optJSONObject(i)));
                }
            }
        }

        // Always allocated, so callers get an empty list when "profile_sections" is absent.
        profileSections = new ArrayList<ProfileSection>();
        JSONArray profileSectionsJson = obj.optJSONArray("profile_sections");
        if (profileSectionsJson != null) {
            for (int i = 0; i < profileSectionsJson.length(); ++i) {
                JSONObject item = profileSectionsJson.optJSONObject(i);
                ProfileSection profileSection = new ProfileSection(item);
                profileSections.add(profileSection);
            }
        }

        // get the users
        followerUsers = new ArrayList<>();
        JSONArray usersJSON = obj.optJSONArray("follower_users");
        if (usersJSON != null) {
            for (int i = 0; i < usersJSON.length(); ++i) {
                JSONObject item = usersJSON.optJSONObject(i);
                followerUsers.add(new UserProfile(item));
            }
        }

        // A blank pkey or one reading "null" in any case becomes null.
        pkey = obj.optString("pkey");
        if (pkey != null && (pkey.isEmpty() || pkey.compareToIgnoreCase("null") == 0)) {
            pkey = null;
        }

        // An entry with an "id" key is parsed as a full Place2, recursively; any other object
        // becomes a Place3, and non-object entries are skipped.
        JSONArray networksJson = obj.optJSONArray("networks");
        if (networksJson != null && !(networksJson.length() == 0)) {
            networks = new ArrayList<Serializable>();
            for (int i = 0; i < networksJson.length(); ++i) {
                JSONObject connectedObjJson = networksJson.optJSONObject(i);
                if (connectedObjJson != null) {
                    if (connectedObjJson.has("id")) {
                        networks.add(new Place2(connectedObjJson));
                    } else {
                        networks.add(new Place3(connectedObjJson));
                    }
                }
            }
        } else {
            networks = null;
        }

        // Stays null unless "today_business_hours" is an object.
        if (obj.optJSONObject("today_business_hours") != null) {
            todayBusinessHours = new OpeningHours(obj.optJSONObject("today_business_hours"));
        }

        JSONArray businessHoursJSON = obj.optJSONArray("business_hours");
        if (businessHoursJSON != null) {
            for (int i = 0; i < businessHoursJSON.length(); i++) {
                businessHours.add(new OpeningHours(businessHoursJSON.optJSONObject(i)));
            }
        }

        JSONObject ownersJSON = obj.optJSONObject("owners");
        if (ownersJSON != null) {
            owners = new Account(ownersJSON);
        }

        // For a cover object with ratio 1.5 and a url, coverRatio becomes 1.5 and coverUrl is
        // replaced; without a ratio, coverRatio stays 1.0. The compound assignment narrows the
        // double product back to float.
        JSONObject jsonCover = obj.optJSONObject("cover");
        if (jsonCover != null) {
            // compute ratio:
            coverRatio = 1.0F;
            coverRatio *= Double.valueOf(jsonCover.optDouble("ratio", 1.0));

            // the cover may also carry its own url
            if (jsonCover.has("url")) {
                this.coverUrl = jsonCover.optString("url");
            }
        } else {
            coverRatio = 1.0F;
        }

        // The action field takes the place's name as its title.
        JSONObject actionJSON = obj.optJSONObject("action");
        if (actionJSON != null) {
            action = new InfoField(name, actionJSON);
        }

        JSONArray contactJSON = obj.optJSONArray("contact_details");
        if (contactJSON != null) {
            for (int i = 0; i < contactJSON.length(); i++) {
                contactDetails.add(new Contact(contactJSON.optJSONObject(i)));
            }
        }

        JSONObject badgeJSON = obj.optJSONObject("badge");
        if (badgeJSON != null) {
            badge = new Badge(badgeJSON);
        }

        JSONArray tableProducersJSON = obj.optJSONArray("table_producers");
        if (tableProducersJSON != null) {
            for (int i = 0; i < tableProducersJSON.length(); i++) {
                tableProducers.add(new ModelCategory(tableProducersJSON.optJSONObject(i)));
            }
        }

        JSONObject cityCardJSON = obj.optJSONObject("city_card");
        if (cityCardJSON != null) {
            cityCard = new Listing(cityCardJSON);
        }

        JSONArray multimediaJSON = obj.optJSONArray("multimedia");
        if (multimediaJSON != null) {
            for (int i = 0; i < multimediaJSON.length(); i++) {
                multimedia.add(new LocalizedUrl(multimediaJSON.optJSONObject(i)));
            }
        }
    }

    /**
     * Two places are equal when their ids match, whatever their other fields; deleteSavedImages
     * relies on this to skip the place itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Place2) {
            return ((Place2) o).getId().equals(this.getId());
        }
        return false;
    }

    /**
     * Hashes the id alone, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public ArrayList<ProfileGroup> getLinkedProfiles() {
        return linkedProfiles;
    }

    public ActionList getActions() {
        return actions;
    }

    public ActionList getDefaultActions() {
        return defaultActions;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryLabels() {
        return categoryLabels;
    }

    public String getDornevikPageUrl() {
        return dornevikPageUrl;
    }

    public int getMenuProductCount() {
        return menuProductCount;
    }

    public int getBoardsCount() {
        return boardsCount;
    }

    public int getActiveOffersCount() {
        return activeOffersCount;
    }

    public int getDailyMenuCount() {
        return dailyMenuCount;
    }

    public int getPriceListCount() {
        return priceListCount;
    }

    public int getUpcomingEventsCount() {
        return upcomingEventsCount;
    }

    public int getActiveSubscriptionsCount() {
        return activeSubscriptionsCount;
    }

    public void setActiveSubscriptionsCount(int val) {
        this.activeSubscriptionsCount = val;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public boolean canHaveFollowers() {
        return canHaveFollowers;
    }

    public boolean hasPanorama() {
        return hasPanorama;
    }

    public Link getPanorama() {
        return panorama;
    }

    public Boolean getHasMenu() {
        return hasMenu;
    }

    public Boolean getHasOffers() {
        return hasOffers;
    }

    public Boolean getHasPriceList() {
        return hasPriceList;
    }

    public Boolean getHasEvents() {
        return hasEvents;
    }

    public String getDistanceInKmFromUserLocation() {
        return distanceInKmFromUserLocation;
    }

    public Place3 getLocation() {
        return location;
    }

    public ReviewSummary getRatings() {
        return ratings;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public OpenStatus getIsOpen() {
        return isOpen;
    }

    public ArrayList<InfoField2> getAttributes() {
        return attributes;
    }

    public SubscriptionSettings getSubscription() {
        return subscription;
    }

    public ArrayList<ProfileSection> getProfileSections() {
        return profileSections;
    }

    public ArrayList<UserProfile> getFollowerUsers() {
        return followerUsers;
    }

    public String getPkey() {
        return pkey;
    }

    public ArrayList<Serializable> getNetworks() {
        return networks;
    }

    /**
     * Unboxes the field, which the constructor always sets.
     */
    public boolean hasDeliveries() {
        return hasDeliveries;
    }

    public OpeningHours getTodayBusinessHours() {
        return todayBusinessHours;
    }

    public ArrayList<OpeningHours> getBusinessHours() {
        return businessHours;
    }

    public Account getOwners() {
        return owners;
    }

    public float getCoverRatio() {
        return coverRatio;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getEditFormUrl() {
        return editFormUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public InfoField getAction() {
        return action;
    }

    public Badge getBadge() {
        return badge;
    }

    public ArrayList<ModelCategory> getTableProducers() {
        return this.tableProducers;
    }

    /**
     * Null before caching or after a failed cover save; otherwise the stored text is parsed back
     * into a Uri.
     */
    public Uri getSavedCoverUri() {
        if (this.savedCoverPath == null) {
            return null;
        } else {
            return Uri.parse(this.savedCoverPath);
        }
    }

    public Uri getSavedLogoUri() {
        if (this.savedLogoPath == null) {
            return null;
        } else {
            return Uri.parse(this.savedLogoPath);
        }
    }

    public ArrayList<Contact> getContactDetails() {
        return contactDetails;
    }

    public Listing getCityCard() {
        return cityCard;
    }

    public ArrayList<LocalizedUrl> getMultimedia() {
        return multimedia;
    }

    /**
     * NO_SCHEDULE means the JSON had no "is_open" key at all.
     */
    public enum OpenStatus {
        OPEN, CLOSED, NO_SCHEDULE
    }
}
