/*
 * Keeps user preferences and cached app data in the controller's key-value storage, with each
 * getter reading one key with a default and each setter writing it. The left menu and homepage are
 * stored as Gson JSON strings and kept in fields after the first successful read, so their setters
 * update both storage and field. Saved events and places live in storage as arrays. Saving one
 * first marks it pending in memory and drops any stored copy, and only after its images are
 * handled is it added to the front of the stored array and the pending mark cleared. The language
 * getter falls back to a default code and applies it as the app locale.
 */
package ro.dornevik.main.models;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.ResourceHelper;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.intro.IntroConfig;
import ro.dornevik.main.models.home.EVHomeAllItems;
import ro.dornevik.main.models.home.HomeSection;
import ro.dornevik.main.models.left_menu.EVLeftMenu;

public class AppPreferences {
    /**
     * One Gson instance shared by the left menu and homepage conversions to and from JSON.
     */
    private Gson gson = new GsonBuilder().create();
    /**
     * Cache of the parsed left menu; null means not yet loaded or absent, so reads fall through to
     * storage again.
     */
    private EVLeftMenu leftMenu = null;
    private EVHomeAllItems homepage = null;
    /**
     * Places whose save has started but whose image callback has not yet run; this list is never
     * written to storage, only the stored array holds saved places.
     */
    private ArrayList<Place2> savedPlaces = new ArrayList<Place2>();
    /**
     * Same pending role for events, checked by isEventPending.
     */
    private ArrayList<Event2> savedEvents = new ArrayList<Event2>();

    public boolean isProfileEdited() {
        // Defaults to true when the key was never written.
        return EVAppController.getInstance().getStorage().getBoolean("hasEditedProfile", true);
    }

    public void setProfileEdited(boolean edited) {
        EVAppController.getInstance().getStorage().putBoolean("hasEditedProfile", edited);
    }

    public void setLeftMenu(EVLeftMenu menu) {
        // A null menu is stored as the empty string, which getLeftMenu reads back as no menu.
        if(menu == null) {
            EVAppController.getInstance().getStorage().putString("leftMenuObject", "");
        } else {
            EVAppController.getInstance().getStorage().putString("leftMenuObject", this.gson.toJson(menu));
        }

        this.leftMenu = menu;
    }

    public EVLeftMenu getLeftMenu() {
        try {
            // Storage is consulted only while the cached field is null, so after a successful
            // parse later calls return the same object without re-reading.
            if(this.leftMenu == null) {
                String json = EVAppController.getInstance().getStorage().getString("leftMenuObject", "");
                if(json.equals("")) {
                    this.leftMenu = null;
                } else {
                    this.leftMenu = this.gson.fromJson(json, EVLeftMenu.class);
                }
            }

            return this.leftMenu;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void setHomepage(EVHomeAllItems menu) {
        if(menu == null) {
            EVAppController.getInstance().getStorage().putString("homepageObject", "");
        } else {
            EVAppController.getInstance().getStorage().putString("homepageObject", this.gson.toJson(menu));
        }

        this.homepage = menu;
    }

    /**
     * Mirrors getLeftMenu with the homepage key, but a JsonSyntaxException from Gson is not caught
     * here and reaches the caller.
     */
    public EVHomeAllItems getHomepage() {
        if(this.homepage == null) {
            String s = EVAppController.getInstance().getStorage().getString("homepageObject", "");
            if(s.equals("")) {
                this.homepage = null;
            } else {
                this.homepage = this.gson.fromJson(s, EVHomeAllItems.class);
            }
        }

        return this.homepage;
    }

    public void setHomepageV2(HomeSection[] section) {
        EVAppController.getInstance().getStorage().putObject("homepageV2Object", section);
    }

    /**
     * Not cached in a field; every call reads and converts the stored array again.
     */
    public HomeSection[] getHomepageV2() {
        return EVAppController.getInstance().getStorage().getObject("homepageV2Object", HomeSection[].class);
    }

    public void acceptTerms() {
        EVAppController.getInstance().getStorage().putBoolean("hasAcceptedTerms", true);
    }

    public boolean hasAcceptedTerms() {
        // False until acceptTerms has been called; nothing in this class sets it back to false.
        return EVAppController.getInstance().getStorage().getBoolean("hasAcceptedTerms", false);
    }

    /**
     * Never returns null: a missing key gives an empty array, so callers can iterate directly.
     */
    public Event2[] getSavedEvents() {
        Event2[] events = EVAppController.getInstance().getStorage().getObject("savedEvents", Event2[].class);
        if(events == null) {
            events = new Event2[0];
        }

        return events;
    }

    /**
     * Reads the whole stored array on each call and compares with Event2.equals, so cost grows
     * with the number of saved events.
     */
    public boolean isEventSaved(Event2 event) {
        for (Event2 saved : this.getSavedEvents()) {
            if(event.equals(saved)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only between saveEvent and its completion callback, whether or not a stored copy
     * exists.
     */
    public boolean isEventPending(Event2 event) {
        return this.savedEvents.contains(event);
    }

    /**
     * Order matters. The event is marked pending first, then removeEvent drops any stored copy
     * equal to it and releases that copy's files, so re-saving never leaves a duplicate. The
     * completion callback re-reads the stored array at that moment, which keeps changes made
     * meanwhile. It puts the event at index 0 so the newest save comes first, writes the array
     * back and clears the pending mark. If the callback never runs, the event stays pending and is
     * not stored.
     */
    public void saveEvent(Context context, final Event2 event) {
        this.savedEvents.add(event);
        this.removeEvent(event);
        event.saveImages(context, new Event2.Completion() {
            @Override
            public void onComplete() {
                Event2[] saved = AppPreferences.this.getSavedEvents();
                ArrayList newSaved = new ArrayList<Event2>(Arrays.asList(saved));
                newSaved.add(0, event);
                EVAppController.getInstance().getStorage().putObject("savedEvents", newSaved.toArray(new Event2[newSaved.size()]));
                AppPreferences.this.savedEvents.remove(event);
            }
        });
    }

    /**
     * Removes every stored entry equal to the event and releases the files of each one. The array
     * is written back even when nothing matched.
     */
    public void removeEvent(Event2 event) {
        Event2[] savedEvents = this.getSavedEvents();
        ArrayList newSaved = new ArrayList(Arrays.asList(savedEvents));

        int i = 0;
        // The index advances only when no element was removed, so adjacent matches are not
        // skipped. For [A, A, B] with A removed, i stays 0 for both removals, then B moves i to 1
        // and the loop ends with [B].
        while(i < newSaved.size()) {
            if(((Event2)newSaved.get(i)).equals(event)) {
                ((Event2)newSaved.get(i)).releaseFiles();
                newSaved.remove(i);
            } else {
                ++i;
            }
        }

        EVAppController.getInstance().getStorage().putObject("savedEvents", newSaved.toArray(new Event2[newSaved.size()]));
    }

    /**
     * Same contract as getSavedEvents: an empty array, never null, when nothing is stored.
     */
    public Place2[] getSavedPlaces() {
        Place2[] places = EVAppController.getInstance().getStorage().getObject("savedPlaces", Place2[].class);
        if(places == null) {
            places = new Place2[0];
        }

        return places;
    }

    public boolean isPlaceSaved(Place2 place) {
        for (Place2 saved : this.getSavedPlaces()) {
            if(saved.equals(place)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only while a savePlace call waits for its image callback.
     */
    public boolean isPlacePending(Place2 place) {
        return this.savedPlaces.contains(place);
    }

    /**
     * Same sequence as saveEvent: mark the place pending, then remove any stored equal place and
     * delete its saved images. On the cacheImages callback, the place is added to the front of the
     * freshly read array, the array is stored and the pending mark is cleared.
     */
    public void savePlace(Context context, final Place2 place) {
        this.savedPlaces.add(place);
        this.removePlace(place);
        place.cacheImages(context, new Place2.Callback() {
            @Override
            public void onDone() {
                Place2[] saved = AppPreferences.this.getSavedPlaces();
                ArrayList newSaved = new ArrayList<Place2>(Arrays.asList(saved));
                newSaved.add(0, place);
                EVAppController.getInstance().getStorage().putObject("savedPlaces", newSaved.toArray(new Place2[newSaved.size()]));
                AppPreferences.this.savedPlaces.remove(place);
            }
        });
    }

    /**
     * Removes all equal entries with the same non-skipping index walk as removeEvent, deleting
     * each removed place's saved images before storing the shorter array.
     */
    public void removePlace(Place2 place) {
        Place2[] saved = this.getSavedPlaces();
        ArrayList newSaved = new ArrayList(Arrays.asList(saved));

        int i = 0;
        while(i < newSaved.size()) {
            if(((Place2)newSaved.get(i)).equals(place)) {
                ((Place2)newSaved.get(i)).deleteSavedImages();
                newSaved.remove(i);
            } else {
                ++i;
            }
        }

        EVAppController.getInstance().getStorage().putObject("savedPlaces", newSaved.toArray(new Place2[newSaved.size()]));
    }

    /**
     * A stored language that appears in language_codes_array is returned without reapplying the
     * locale. With nothing stored, default_language is applied and stored. With an unsupported
     * stored code, the default is applied as well and the user session's app settings timestamp is
     * set to -1, the value getAppSettingsTimestamp reports when none is stored. The final read
     * returns whatever setLanguage just wrote.
     */
    public String getLanguage() {
        String language = this.readUserLanguage();
        Context appContext = EVAppController.getInstance().getApplicationContext();
        if(language == null) {
            this.setLanguage(appContext.getResources().getString(R.string.default_language), appContext);
        } else if(!Arrays.asList(appContext.getResources().getStringArray(R.array.language_codes_array)).contains(language)) {
            this.setLanguage(appContext.getResources().getString(R.string.default_language), appContext);
            EVAppController.getInstance().getUserSession().setAppSettingsTimestamp(-1L);
        }

        return this.readUserLanguage();
    }

    public int getTotalNotificationSize() {
        // 0 when no total has been stored.
        return EVAppController.getInstance().getStorage().getInt("totalNotificationSize", 0);
    }

    public void setTotalNotificationSize(int totalNotificationSize) {
        EVAppController.getInstance().getStorage().putInt("totalNotificationSize", totalNotificationSize);
    }

    public int getLastVersionWithShownIntro() {
        // 0 when no intro version has been recorded.
        return EVAppController.getInstance().getStorage().getInt("lastVersionWithShownIntro", 0);
    }

    public void setLastVersionWithShownIntro(int lastVersionWithShownIntro) {
        EVAppController.getInstance().getStorage().putInt("lastVersionWithShownIntro", lastVersionWithShownIntro);
    }

    public IntroConfig loadIntro(Context context) {
        // Parses the raw intro resource; when the helper returns null the method returns null
        // instead of building an IntroConfig.
        JSONObject object = ResourceHelper.loadRawJson(context, R.raw.intro);
        if(object == null) {
            return null;
        } else {
            return new IntroConfig(object);
        }
    }

    /**
     * Applies the locale before storing the code, and calls the controller's storeLanguageTag
     * last, once the new code is already in storage.
     */
    public void setLanguage(String language, Context context) {
        this.applyLocale(language, context);
        this.storeUserLanguage(language);
        EVAppController.getInstance().storeLanguageTag();
    }

    private void applyLocale(String language, Context context) {
        // The locale is built from the language code alone, with no country. It becomes the
        // process default and is pushed into the given context's resource configuration, so
        // strings resolve in that language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    private String readUserLanguage() {
        // Null rather than a default shows that no language was ever chosen, which getLanguage
        // relies on.
        return EVAppController.getInstance().getStorage().getString("userLanguage", (String)null);
    }

    private void storeUserLanguage(String language) {
        EVAppController.getInstance().getStorage().putString("userLanguage", language);
    }

    public String getDeviceId() {
        return EVAppController.getInstance().getStorage().getString("usersDeviceId2", "");
    }

    public void setDeviceId(String uuid) {
        EVAppController.getInstance().getStorage().putString("usersDeviceId2", uuid);
    }

    public long getAppSettingsTimestamp() {
        // -1 when no timestamp has been stored.
        return EVAppController.getInstance().getStorage().getLong("appSettingsTimestampLong", -1L);
    }

    public void setAppSettingsTimestamp(long timestamp) {
        EVAppController.getInstance().getStorage().putLong("appSettingsTimestampLong", timestamp);
    }

    public int getAppSettingsVersionCode() {
        // -1 when no version code has been stored.
        return EVAppController.getInstance().getStorage().getInt("appSettingsVersionCode", -1);
    }

    public void setAppSettingsVersionCode(int versionCode) {
        EVAppController.getInstance().getStorage().putInt("appSettingsVersionCode", versionCode);
    }

    public String getFirebasePushToken() {
        return EVAppController.getInstance().getStorage().getString("firebasePushToken", (String)null);
    }

    public void setFirebasePushToken(String cloudMessageId) {
        EVAppController.getInstance().getStorage().putString("firebasePushToken", cloudMessageId);
    }

    /**
     * The bytes are kept as a Base64 string with default flags. A missing value gives null, and
     * setDeviceRegisterMd5 stores null for a null array, so null survives the round trip.
     */
    public byte[] getDeviceRegisterMd5() {
        String b64Md5 = EVAppController.getInstance().getStorage().getString("deviceRegisterMD5", (String)null);
        return b64Md5 == null?null:Base64.decode(b64Md5, 0);
    }

    public void setDeviceRegisterMd5(byte[] md5) {
        String b64Md5 = md5 == null?null:Base64.encodeToString(md5, 0);
        EVAppController.getInstance().getStorage().putString("deviceRegisterMD5", b64Md5);
    }

    /**
     * The app's Facebook id, from its resources.
     */
    public String getFacebookAppId() {
        return EVAppController.getInstance().getString(R.string.facebook_app_id);
    }

    public void saveScreenInfo(ScreenInfo screenInfo) {
        // Written under its own key; this class has no matching getter.
        EVAppController.getInstance().getStorage().putObject("screenInfo", screenInfo);
    }
}
