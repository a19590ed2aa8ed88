/*
 * Gives access to app-wide settings kept in the controller's storage and in AppDefaults. The
 * user's selected location is stored as either a location City or a Country under two keys, and
 * getSelectedLocation prefers the city. The current region is a models City read from storage and
 * matched against AppDefaults.regions, and the channel id, realm, coordinates and auth scheme all
 * come from it. Web page URLs are built from the website_host resource plus fixed paths.
 */
package ro.dornevik.main.models;

import android.content.Context;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DeviceChecks;
import ro.dornevik.main.helpers.api.ApiRequest.Auth.AuthScheme;
import ro.dornevik.main.helpers.api.ApiRequest.Auth.NoAuth;
import ro.dornevik.main.helpers.api.ApiRequest.Auth.PrefixedHmacAuth;
import ro.dornevik.main.models.location.Country;
import ro.dornevik.main.models.location.LocatedItem;
import ro.dornevik.main.views.EVActionBarButton;

public class AppSettings {

    public enum DateUnit {
        DAYS, MONTHS
    }

    public enum UnitSystem {
        METRIC, IMPERIAL
    }

    public enum ApiVersion {
        NONE, V1, V2;
    }

    public interface ActionBarButtons {
        EVActionBarButton.Config getShareButton();
        EVActionBarButton.Config getCalendarButton();
        EVActionBarButton.Config getFilterButton();
        EVActionBarButton.Config getSaveButton();
        EVActionBarButton.Config getDeleteButton();
        EVActionBarButton.Config getSecondShareButton();
        EVActionBarButton.Config getAddToCollectionButton();
        EVActionBarButton.Config getEditButton();
        EVActionBarButton.Config getDoneButton();
        EVActionBarButton.Config getMapButton();
        EVActionBarButton.Config getSourcesButton();
        EVActionBarButton.Config getSettingsButton();
        EVActionBarButton.Config getNotificationsButton();
        EVActionBarButton.Config getUserListsSuggestButton();
        EVActionBarButton.Config getBackButton();
        EVActionBarButton.Config getMenuButton();
        EVActionBarButton.Config getSendButton();
        EVActionBarButton.Config getEditIcon();
        EVActionBarButton.Config getDoneIcon();
    }

    /**
     * Setting one kind clears the other key, so at most one of the two tags is non-null
     * afterwards. An object of any other type changes neither tag, yet storeLocationTag still
     * runs.
     */
    public void setSelectedLocation(Object selectedLocation) {
        if (selectedLocation == null) {
            this.saveCityTag((ro.dornevik.main.models.location.City)null);
            this.saveCountryTag((Country)null);
        } else if (selectedLocation instanceof ro.dornevik.main.models.location.City) {
            this.saveCountryTag((Country)null);
            this.saveCityTag((ro.dornevik.main.models.location.City)selectedLocation);
        } else if (selectedLocation instanceof Country) {
            this.saveCountryTag((Country)selectedLocation);
            this.saveCityTag((ro.dornevik.main.models.location.City)null);
        }

        EVAppController.getInstance().storeLocationTag();
    }

    /**
     * -1 when nothing is selected; otherwise the id of the stored city or country.
     */
    public int getSelectedLocationId() {
        LocatedItem location = this.getSelectedLocation();
        if (location == null) {
            return -1;
        } else if (location instanceof ro.dornevik.main.models.location.City) {
            return ((ro.dornevik.main.models.location.City)location).getId();
        } else {
            return location instanceof Country ? ((Country)location).getId() : -1;
        }
    }

    /**
     * A stored city wins over a stored country; null when neither is stored.
     */
    public LocatedItem getSelectedLocation() {
        ro.dornevik.main.models.location.City city = this.loadCityTag();
        return city == null?this.loadCountryTag():city;
    }

    /**
     * These four accessors are synchronized on the instance, so a save and a load through the same
     * AppSettings never overlap.
     */
    private synchronized void saveCityTag(ro.dornevik.main.models.location.City location) {
        EVAppController.getInstance().getStorage().putObject("current_selected_location_tag_city", location);
    }

    private synchronized ro.dornevik.main.models.location.City loadCityTag() {
        return EVAppController.getInstance().getStorage().getObject("current_selected_location_tag_city", ro.dornevik.main.models.location.City.class);
    }

    private synchronized void saveCountryTag(Country location) {
        EVAppController.getInstance().getStorage().putObject("current_selected_location_tag_country", location);
    }

    private synchronized Country loadCountryTag() {
        return EVAppController.getInstance().getStorage().getObject("current_selected_location_tag_country", Country.class);
    }

    public void setAppSettingsDownloaded(Boolean appSettingsDownloaded) {
        // Unboxes the argument, so it must not be null.
        EVAppController.getInstance().getStorage().putBoolean("appSettingsDownloaded", appSettingsDownloaded.booleanValue());
    }

    public Boolean getAppSettingsDownloaded() {
        return EVAppController.getInstance().getStorage().getBoolean("appSettingsDownloaded", false);
    }

    public String getCityChannelId() {
        // Each derived getter resolves the region again through getSelectedCity and returns null,
        // or 0.0 for coordinates, when no region is selected.
        City city = this.getSelectedCity();
        return city == null?null:city.getChannelId();
    }

    public String getCityRealm() {
        City city = this.getSelectedCity();
        return city == null?null:city.getRealm();
    }

    public double getCityLat() {
        City city = this.getSelectedCity();
        return city == null?0.0D:city.getLat();
    }

    public double getCityLng() {
        City city = this.getSelectedCity();
        return city == null?0.0D:city.getLng();
    }

    public String getTermsOfUseUrl(Context context) {
        return context.getResources().getString(R.string.website_host) + "/pages/terms-of-use/fragment?layout=apps&os=android";
    }

    public String getPrivacyPolicyUrl(Context context) {
        return context.getResources().getString(R.string.website_host) + "/pages/privacy-policy/fragment?layout=apps&os=android";
    }

    public String getPrivacyPolicyLangUrl(Context context) {
        // The lang parameter is the user session's current language.
        return context.getResources().getString(R.string.website_host) + "/pages/privacy-policy/fragment?layout=simple&os=android&lang=" + EVAppController.getInstance().getUserSession().getLanguage();
    }

    public String getUserListsSuggestionsUrl(Context context) {
        return context.getResources().getString(R.string.user_lists_suggestions_url) + "&layout=apps&os=android";
    }

    public AuthScheme getAuthProvider() {
        City city = this.getSelectedCity();
        // Without a region, requests use NoAuth. With one, they use PrefixedHmacAuth keyed by that
        // region's app secret under the fixed name auth_token.
        return city == null?new NoAuth():new PrefixedHmacAuth(city.getAppSecret(), "auth_token");
    }

    public City getSelectedCity() {
        // Storage is read outside the lock; only the resolution and any write-back run while
        // holding the AppSettings class lock.
        City savedCity = EVAppController.getInstance().getStorage().getObject("currentCity", City.class);
        // Resolve the stored city against the configured regions; a single region is used by default.
        synchronized (AppSettings.class) {
            // With nothing stored and exactly one configured region, that region is chosen and
            // persisted; with several regions the result stays null.
            if (savedCity == null) {
                if (AppDefaults.regions.length == 1) {
                    savedCity = AppDefaults.regions[0];
                    this.saveCity(savedCity);
                }
            } else {
                boolean found = false;
                // Matching uses City.equals, which compares realms, and swaps in the configured
                // instance so its secret and images replace the stored copy's. The loop does not
                // stop at the first hit, so the last matching region wins.
                for (City city : AppDefaults.regions) {
                    if (savedCity.equals(city)) {
                        savedCity = city;
                        found = true;
                    }
                }

                // A stored region that is no longer in the configured list falls back to the only
                // region when there is exactly one, and to null otherwise.
                if (!found) {
                    if (AppDefaults.regions.length == 1) {
                        savedCity = AppDefaults.regions[0];
                        this.saveCity(savedCity);
                    } else {
                        savedCity = null;
                    }
                }
            }
        }

        return savedCity;
    }

    public void saveCity(City city) {
        EVAppController.getInstance().getStorage().putObject("currentCity", city);

    }

    /**
     * Returns the AppDefaults array itself, not a copy.
     */
    public City[] getCities() {
        return AppDefaults.regions;
    }

    public boolean shouldUseFabric() {
        // True only when the uses_fabric resource flag is set and DeviceChecks reports neither a
        // debuggable nor a privileged device.
        return EVAppController.getInstance().getResources().getBoolean(R.bool.uses_fabric)
                && !DeviceChecks.isDebuggable() && !DeviceChecks.isPrivileged();
    }

    public int getFeedbackReceiverRes() {
        return R.string.feedback_receiver;
    }

    public boolean isSupported() {
        return true;
    }

    public String getEmptyText() {
        return "";
    }

}
