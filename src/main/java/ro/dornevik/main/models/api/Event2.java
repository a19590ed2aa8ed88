/*
 * Parses an event from a server JSON object. It turns missing, blank or literal "null" values into
 * null for several fields, and wraps nested objects into Place3, Place2, Gallery, ActionList,
 * InfoField, Badge and DateRange models. Start and end times fall back to the first upcoming date
 * when the event's own values are empty, and getDateText turns them into a localized label.
 * saveImages downloads the cover and logo and has the host and organizer cache their images,
 * keeping the local paths. releaseFiles later deletes the cover and logo files unless another
 * saved event or saved place in the user session still points at them.
 */
package ro.dornevik.main.models.api;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.date.DateRange;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.helpers.images.ImageUtils;

public class Event2 implements Serializable {
    private static final String TAG = "ah";

    private static final long serialVersionUID = -6852525535022794085L;
    private String id;
    private String name;
    private String description;
    private String price;
    private String videoUrl;
    private String eventTypeNameLabel;
    private String coverUrl;
    private String editFormUrl;
    /**
     * Raw timestamp strings as received. optString leaves them empty rather than null when the key
     * is missing, and getStartAt and getEndAt treat empty as absent.
     */
    private String startAt;
    private String endAt;
    /**
     * For a group this holds the event's own id; otherwise it holds parent_id, or null when that
     * is empty or "null".
     */
    private String parentId;
    private String parentName;
    private int subeventsCount;
    /**
     * Width-to-height style ratio read from the cover object, defaulting to 1.0 when the cover or
     * its ratio is missing.
     */
    private float coverRatio;
    private Boolean isGroup;
    private Boolean hasReminder;
    private MovieInfo imdb;
    private boolean showOnlyEvents;

    private Place3 location;
    private Place2 host;
    private Place2 organizer;
    private SubscriptionSettings subscription;
    private Gallery gallery;
    private String dornevikWebsiteUrl;
    private InfoField action;
    private String logoUrl;
    private ActionList actions;
    private Badge badge;
    private ArrayList<ro.dornevik.main.models.DateRange> upcomingDates;

    /**
     * Local URI strings of the downloaded cover and logo. They are set by the saveImages callbacks
     * and stay null until then or after a failed save; isUsingPath and releaseFiles compare
     * against them.
     */
    private String savedCoverPath = null;
    private String savedLogoPath = null;


    /**
     * Every read uses an opt getter, so a missing key never throws: strings become empty, booleans
     * false and ints 0 unless a default is given.
     */
    public Event2(JSONObject json) {
        badge = null;


        id = json.optString("id");
        editFormUrl = json.optString("edit_form_url", "");
        // A literal "null" string and a whitespace-only value both become null, so callers only
        // need to test for null.
        if(editFormUrl.compareToIgnoreCase("null") == 0 || editFormUrl.trim().isEmpty()) editFormUrl = null;
        name = json.optString("name");
        description = json.optString("description");
        price = json.optString("price");
        if (price != null && (price.isEmpty() || price.compareToIgnoreCase("null") == 0)) {
            price = null;
        }
        videoUrl = json.optString("video_url");
        coverUrl = json.optString("cover_url");
        logoUrl = json.optString("logo_url");
        startAt = json.optString("start_at");
        endAt = json.optString("end_at");
        dornevikWebsiteUrl = json.optString("dornevik_website_url");
        eventTypeNameLabel = json.optString("event_type_name_label");
        hasReminder = json.optBoolean("has_reminder", false);
        // SubscriptionSettings is built even when the key is absent, in which case it receives
        // null from optJSONObject.
        subscription = new SubscriptionSettings(json.optJSONObject("subscription"));

        // parentName stays null when there is no parent object; parentId is read separately below
        // from parent_id.
        if (json.optJSONObject("parent") != null) {
            parentName = json.optJSONObject("parent").optString("name");
        }

        if (json.optJSONObject("location") != null) {
            location = new Place3(json.optJSONObject("location"));
        } else {
            location = null;
        }
        if (json.optJSONObject("host") != null) {
            host = new Place2(json.optJSONObject("host"));
        } else {
            host = null;
        }
        if (json.optJSONObject("organizer") != null) {
            organizer = new Place2(json.optJSONObject("organizer"));
        } else {
            organizer = null;
        }
        // LOAD UPCOMING DATES
        JSONArray upcomingDatesArray = json.optJSONArray("upcoming_dates");
        // A missing or empty array leaves upcomingDates null, never an empty list. Entries that
        // are not objects reach DateRange as null.
        if (upcomingDatesArray!=null && upcomingDatesArray.length() != 0) {
            upcomingDates = new ArrayList<>();
            for (int i = 0; i < upcomingDatesArray.length(); i++) {
                JSONObject upcomingDateJson = upcomingDatesArray.optJSONObject(i);
                ro.dornevik.main.models.DateRange dateRange = new ro.dornevik.main.models.DateRange(upcomingDateJson);
                upcomingDates.add(dateRange);
            }
        } else{
            upcomingDates=null;
        }

        // gallery, and actions further down, stay null unless a non-empty array is present.
        JSONArray galleryJsonArr = json.optJSONArray("gallery");
        if (galleryJsonArr != null && galleryJsonArr.length() > 0) {
            gallery = new Gallery(galleryJsonArr);
        }
        subeventsCount = json.optInt("subevents_count");
        isGroup = json.optBoolean("is_group");
        // A group acts as its own parent. For example, is_group true with id "42" gives parentId
        // "42", whatever parent_id holds.
        if (isGroup) {
            parentId = json.optString("id");
        } else {
            parentId = json.optString("parent_id");
            if (parentId != null && (parentId.isEmpty() || parentId.compareToIgnoreCase("null") == 0)) {
                parentId = null;
            }
        }

        JSONObject imdbJson = json.optJSONObject("imdb");
        if (imdbJson == null) {
            imdb = null;
        } else {
            imdb = new MovieInfo(imdbJson);
        }
        showOnlyEvents = json.optBoolean("show_only_events");

        JSONArray actionsJsonArray = json.optJSONArray("actions");
        if (actionsJsonArray != null && actionsJsonArray.length() > 0) {
            actions = new ActionList(actionsJsonArray);
        }
        JSONObject coverJson = json.optJSONObject("cover");
        // A missing cover object or a missing ratio both give 1.0; for example, {"ratio": 1.5}
        // gives 1.5f.
        coverRatio = coverJson == null ? 1.0f : (float) (1.0d * Double.valueOf(coverJson.optDouble("ratio", 1.0d)));
        JSONObject actionJson = json.optJSONObject("action");
        if (actionJson != null) {
            // name is already parsed above, so InfoField receives the event's name rather than
            // null.
            action = new InfoField(name, actionJson);
        }

        JSONObject badgeJson = json.optJSONObject("badge");
        if (badgeJson != null) {
            badge = new Badge(badgeJson);
        }
    }

    public interface Completion {
        void onComplete();
    }

    /**
     * Starts up to four asynchronous tasks: cover, logo, and the host and organizer images when
     * present. Each success or failure advances the shared Counter, and completion runs once the
     * count reaches the target, so it waits for every task regardless of order or outcome.
     */
    public void saveImages(Context context, final Completion completion) {
        // The target is 2 for cover and logo, plus one each for host and organizer; for example, a
        // host with no organizer means waiting for 3 callbacks.
        final Counter counter = new Counter(host != null, organizer != null);
        ImageUtils.saveImageFromUrl(context, coverUrl, "saved_events_images", new ImageUtils.SaveCallback() {
            @Override
            public void onSaved(Uri localUri) {
                savedCoverPath = localUri.toString();
                Logger.d(TAG, "Cover saved : " + savedCoverPath);
                if (counter.isComplete()) {
                    completion.onComplete();
                }
            }

            @Override
            public void onSaveFailed() {
                // A failed save still counts toward completion and leaves the path null, so
                // releaseFiles skips it.
                savedCoverPath = null;
                Logger.d(TAG, "Failed to save cover");
                if (counter.isComplete()) {
                    completion.onComplete();
                }
            }
        });
        ImageUtils.saveImageFromUrl(context, logoUrl, "saved_events_images", new ImageUtils.SaveCallback() {
            @Override
            public void onSaved(Uri localUri) {
                savedLogoPath = localUri.toString();
                Logger.d(TAG, "Logo saved : " + savedLogoPath);
                if (counter.isComplete()) {
                    completion.onComplete();
                }
            }

            @Override
            public void onSaveFailed() {
                savedLogoPath = null;
                Logger.d(TAG, "Failed to save logo");
                if (counter.isComplete()) {
                    completion.onComplete();
                }
            }
        });
        // Host and organizer callbacks report only that they finished, not whether saving worked;
        // the counter advances either way.
        if (host != null) {
            host.cacheImages(context, new Place2.Callback() {
                @Override
                public void onDone() {
                    if (counter.isComplete()) {
                        completion.onComplete();
                    }
                }
            });
        }
        if (organizer != null) {
            organizer.cacheImages(context, new Place2.Callback() {
                @Override
                public void onDone() {
                    if (counter.isComplete()) {
                        completion.onComplete();
                    }
                }
            });
        }
    }
    /**
     * isComplete both records one finished task and reports whether all expected tasks are done,
     * so each task must call it exactly once.
     */
    private static class Counter {
        private int target = 2;
        private int count = 0;

        private Counter(boolean withHost, boolean withOrganizer) {
            if (withHost) {
                target++;
            }
            if (withOrganizer) {
                target++;
            }
        }

        private boolean isComplete() {
            count++;
            return count >= target;
        }
    }

    /**
     * True when path equals the saved cover or logo, or when the host or organizer reports it
     * through matchesSavedImage. path must be non-null because equals is called on it.
     */
    public boolean isUsingPath(String path) {
        return path.equals(savedCoverPath) || path.equals(savedLogoPath) ||
                (host != null && host.matchesSavedImage(path)) ||
                (organizer != null && organizer.matchesSavedImage(path));
    }

    /**
     * Deletes the saved cover and logo only when no other saved event and no saved place still
     * uses the same file. Host and organizer images are released unconditionally through
     * Place2.deleteSavedImages.
     */
    public void releaseFiles() {

        if (savedCoverPath != null) {
            // Becomes true once another saved event or place is found using this path; the file is
            // deleted only while it stays false.
            boolean isWorthDeletingImages = false;
            Event2[] events = EVAppController.getInstance().getUserSession().getSavedEvents();
            for (Event2 evt : events) {
                // equals compares ids, so any copy of this same event in the saved list is
                // ignored.
                if (!evt.equals(this) && evt.isUsingPath(savedCoverPath)) {
                    isWorthDeletingImages = true;
                }
            }
            Place2[] places = EVAppController.getInstance().getUserSession().getSavedPlaces();
            for (Place2 place : places) {
                if (place.matchesSavedImage(savedCoverPath)) {
                    isWorthDeletingImages = true;
                }
            }
            if (!isWorthDeletingImages) {
                ImageUtils.deleteFile(Uri.parse(savedCoverPath));
            }
        }
        // The same in-use check is repeated for the logo path.
        if (savedLogoPath != null) {
            boolean isWorthDeletingImages = false;
            Event2[] events = EVAppController.getInstance().getUserSession().getSavedEvents();
            for (Event2 evt : events) {
                if (!evt.equals(this) && evt.isUsingPath(savedLogoPath)) {
                    isWorthDeletingImages = true;
                }
            }
            Place2[] places = EVAppController.getInstance().getUserSession().getSavedPlaces();
            for (Place2 place : places) {
                if (place.matchesSavedImage(savedLogoPath)) {
                    isWorthDeletingImages = true;
                }
            }
            if (!isWorthDeletingImages) {
                ImageUtils.deleteFile(Uri.parse(savedLogoPath));
            }
        }
        if (host != null) {
            host.deleteSavedImages();
        }
        if (organizer != null) {
            organizer.deleteSavedImages();
        }
    }

    public ActionList getActions() {
        return actions;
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

    public String getPrice() {
        return price;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getEditFormUrl() {
        return editFormUrl;
    }

    public ArrayList<ro.dornevik.main.models.DateRange> getUpcomingDates() {
        return upcomingDates;
    }

    public InfoField getAction() {
        return action;
    }

    /**
     * Uses the event's own start_at when non-empty, otherwise the first upcoming date's start,
     * otherwise null. For example, a blank start_at with upcoming dates [A, B] returns A's start.
     */
    public String getStartAt() {
        if(startAt!=null && !startAt.isEmpty()) return startAt;
        if(upcomingDates==null || upcomingDates.isEmpty()) return null;
        return upcomingDates.get(0).getStartAt();
    }

    /**
     * Returns null instead of building a SmartDate from a missing start; getEndDateTime does the
     * same for the end.
     */
    public SmartDate getStartDateTime() {
        java.lang.String sa = getStartAt();
        if(sa==null) return null;
        return new SmartDate(sa);
    }

    public String getEndAt() {
        if(endAt!=null && !endAt.isEmpty()) return endAt;
        if(upcomingDates==null || upcomingDates.isEmpty()) return null;
        return upcomingDates.get(0).getEndAt();
    }

    public SmartDate getEndDateTime() {
        java.lang.String ea = getEndAt();
        if(ea==null) return null;
        return new SmartDate(ea);
    }

    /**
     * Identity is the server id alone, so instances parsed from different responses are equal when
     * their ids match; hashCode uses the same id to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Event2) {
            Event2 that = (Event2) obj;
            return that.getId().equals(this.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public int getSubeventsCount() {
        return subeventsCount;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public Place3 getLocation() {
        return location;
    }

    public Place2 getHost() {
        return host;
    }

    public Place2 getOrganizer() {
        return organizer;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public String getDornevikWebsiteUrl() {
        return dornevikWebsiteUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public SubscriptionSettings getSubscription() {
        return subscription;
    }

    public MovieInfo getImdb() {
        return imdb;
    }

    public boolean isShowOnlyEvents() {
        return showOnlyEvents;
    }

    public float getCoverRatio() {
        return coverRatio;
    }

    public String getEventTypeNameLabel() {
        return eventTypeNameLabel;
    }

    public Boolean getHasReminder() {
        return hasReminder;
    }

    public Badge getBadge() {
        return badge;
    }

    /**
     * Null until saveImages has stored a cover path.
     */
    public Uri getSavedCoverUri() {
        return savedCoverPath == null ? null : Uri.parse(savedCoverPath);
    }

    /**
     * Built from the same fallback start and end as getStartAt and getEndAt.
     */
    public DateRange getDateRange(){
        SmartDate start = new SmartDate(getStartAt());
        SmartDate end = new SmartDate(getEndAt());
        return new DateRange(start, end);
    }

    /**
     * Picks one of three formats. Same-day events show a day label with a start-end time range.
     * Events that cross midnight but last under 24 hours show the day label and the start time
     * only. Longer events show both start and end dates. The day label is today, tomorrow, a short
     * weekday within the next week, or else day and month.
     */
    public String getDateText() {
        Context context = EVAppController.getInstance().getApplicationContext();
        SmartDate start = new SmartDate(getStartAt());
        SmartDate end = new SmartDate(getEndAt());
        DateRange dateRange = getDateRange();

        if(dateRange.isSameDay()){

            if(start.isToday()){
                // Starting today
                return StringHelper.capitalize(context.getResources().getString(R.string.today)) + ", " + start.formatTime() + " - " + end.formatTime();
            }
            if(start.isTomorrow()){
                // Starting tomorrow
                return StringHelper.capitalize(context.getResources().getString(R.string.tomorrow)) + ", " + start.formatTime() + " - " + end.formatTime();
            }
            if(start.isWithinNextWeek()){
                // Starting this week
                return StringHelper.capitalize(start.formatWeekdayShort()) + ", " + start.formatTime() + " - " + end.formatTime();
            }

            return start.formatDayNoLeadingZero() + " " + StringHelper.capitalize(start.formatMonthShort()) + ", " + start.formatTime() + " - " + end.formatTime();
        }

        // Reached only when start and end fall on different days. For example, 22:00 Friday to
        // 02:00 Saturday lasts 4 hours and shows only the start day and time.
        if(dateRange.durationHours()<24){

            if(start.isToday()){
                // Starting today
                return  StringHelper.capitalize(context.getResources().getString(R.string.today)) +  ", " + start.formatTime();
            }
            if(start.isTomorrow()){
                // Starting tomorrow
                return  StringHelper.capitalize(context.getResources().getString(R.string.tomorrow)) + ", " + start.formatTime();
            }
            if(start.isWithinNextWeek()){
                // Starting this week
                return StringHelper.capitalize(start.formatWeekdayShort()) + ", " + start.formatTime();
            }

            return start.formatDayNoLeadingZero() + " " + StringHelper.capitalize(start.formatMonthShort()) + ", " + start.formatTime();
        }

        // Unlike the branches above, this one uses a short weekday however far away the date is,
        // always followed by the day number and short month, for both the start and the end.
        String reply = "";
        if(start.isToday()) reply += StringHelper.capitalize(context.getResources().getString(R.string.today));
        else if(start.isTomorrow()) reply += StringHelper.capitalize(context.getResources().getString(R.string.tomorrow));
        else reply += StringHelper.capitalize(start.formatWeekdayShort());
        reply += ", " + start.formatDayNoLeadingZero() + " " + start.formatMonthShort();
        reply += " - ";
        if(end.isToday()) reply += StringHelper.capitalize(context.getResources().getString(R.string.today));
        else if(end.isTomorrow()) reply += StringHelper.capitalize(context.getResources().getString(R.string.tomorrow));
        else reply += StringHelper.capitalize(end.formatWeekdayShort());
        reply += ", " + end.formatDayNoLeadingZero() + " " + end.formatMonthShort();
        return reply;
    }
}
