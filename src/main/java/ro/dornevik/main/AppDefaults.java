/*
 * Holds the app-wide defaults in static members: the unit, API version and date granularity, the
 * one region the app serves, factories for two screens' fragments, and the action bar button
 * configurations. The anonymous actionBarButtons object pairs each button with a string resource
 * and a drawable. ActionButtonIcons exposes those pairs under the names screens use, so a label or
 * icon changed in actionBarButtons reaches every alias that calls through it.
 */
package ro.dornevik.main;

import android.support.v4.app.Fragment;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.ExploreFragment;
import ro.dornevik.main.controllers.place.PlacesMapFragment;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.models.AppSettings;
import ro.dornevik.main.models.City;
import ro.dornevik.main.views.EVActionBarButton;

public class AppDefaults {

    /**
     * These fields are final, so no code path can swap METRIC, V1 or MONTHS at runtime; changing a
     * default means editing the constant.
     */
    public static final AppSettings.UnitSystem defaultUnit = AppSettings.UnitSystem.METRIC;
    public static final AppSettings.ApiVersion defaultVersion = AppSettings.ApiVersion.V1;
    public static final AppSettings.DateUnit defaultGranularity = AppSettings.DateUnit.MONTHS;

    /**
     * Holds a single City, so code that walks this array sees one region. The arguments are
     * positional: three drawable ids, two text labels, two key strings and six doubles, in the
     * order City's constructor defines.
     */
    public static final City[] regions = new City[] {
        new City(R.drawable.placeholder_picture, R.drawable.profile_header_image, R.drawable.nav_bar_title_explore, "Explore Romania", "explore-romania", "YOUR_API_KEY", "YOUR_API_SECRET", 45.9432, 24.9668, 43.59703, 20.24181, 48.28633, 30.27896)
    };

    /**
     * Returns a new ExploreFragment on every call, so callers get separate instances rather than a
     * shared one.
     */
    public static Fragment createExploreFragment() {
        return new ExploreFragment();
    }

    /**
     * Gives the type that createExploreFragment builds; if one factory changes, both must still
     * name the same class.
     */
    public static Class getExploreFragmentClass() {
        return ExploreFragment.class;
    }

    /**
     * The ResourceType argument, named city, and the url go straight into PlacesMapFragment. The
     * page type is fixed at LIST_PACE_MAP, so any other layout needs a different call.
     */
    public static Fragment createListMapFragment(String url, ResourceTypes.ResourceType city) {
        return new PlacesMapFragment(url, city, PlacesMapFragment.PageType.LIST_PACE_MAP);
    }

    /**
     * Each getter builds a fresh Config from a string resource and a drawable. The Back, Menu,
     * EditIcon and DoneIcon getters use Config.icon, and all others use Config.iconText.
     */
    public static final AppSettings.ActionBarButtons actionBarButtons = new AppSettings.ActionBarButtons() {
        @Override
        public EVActionBarButton.Config getShareButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_share, R.drawable.action_bar_icon_share);
        }

        @Override
        public EVActionBarButton.Config getCalendarButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_calendar, R.drawable.action_bar_icon_calendar);
        }

        @Override
        public EVActionBarButton.Config getFilterButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_filter, R.drawable.action_bar_icon_filter);
        }

        @Override
        public EVActionBarButton.Config getSaveButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_save, R.drawable.action_bar_icon_save);
        }

        @Override
        public EVActionBarButton.Config getDeleteButton() {
            // Takes its label from R.string.label_delete rather than an action_bar_button_ string,
            // so edits to the action bar strings leave it untouched.
            return EVActionBarButton.Config.iconText(R.string.label_delete, R.drawable.action_bar_icon_delete);
        }

        @Override
        public EVActionBarButton.Config getSecondShareButton() {
            // Same label and drawable as getShareButton, but a separate getter, so changing one
            // does not change the other.
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_share, R.drawable.action_bar_icon_share);
        }

        @Override
        public EVActionBarButton.Config getAddToCollectionButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_add_to_collection, R.drawable.action_bar_icon_add_to_collection);
        }

        @Override
        public EVActionBarButton.Config getEditButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_edit, R.drawable.action_bar_icon_edit);
        }

        @Override
        public EVActionBarButton.Config getDoneButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_done, R.drawable.action_bar_icon_done);
        }

        @Override
        public EVActionBarButton.Config getMapButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_map, R.drawable.action_bar_icon_map);
        }

        @Override
        public EVActionBarButton.Config getSourcesButton() {
            // Pairs the sources label with the filter drawable, so the Sources and Filter buttons
            // share an icon and differ only in text.
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_sources, R.drawable.action_bar_icon_filter);
        }

        @Override
        public EVActionBarButton.Config getSettingsButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_settings, R.drawable.action_bar_icon_settings);
        }

        @Override
        public EVActionBarButton.Config getNotificationsButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_notifications, R.drawable.action_bar_icon_notifications);
        }

        @Override
        public EVActionBarButton.Config getUserListsSuggestButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_user_lists_suggest, R.drawable.action_bar_icon_user_lists_suggest);
        }

        @Override
        public EVActionBarButton.Config getBackButton() {
            return EVActionBarButton.Config.icon(R.string.action_bar_button_back, R.drawable.action_bar_icon_back);
        }

        @Override
        public EVActionBarButton.Config getMenuButton() {
            return EVActionBarButton.Config.icon(R.string.action_bar_button_menu, R.drawable.action_bar_icon_menu);
        }

        @Override
        public EVActionBarButton.Config getSendButton() {
            return EVActionBarButton.Config.iconText(R.string.action_bar_button_send, R.drawable.action_bar_icon_send);
        }

        @Override
        public EVActionBarButton.Config getEditIcon() {
            // The icon-only forms of getEditButton and getDoneButton.
            return EVActionBarButton.Config.icon(R.string.action_bar_button_edit, R.drawable.action_bar_icon_edit);
        }

        @Override
        public EVActionBarButton.Config getDoneIcon() {
            return EVActionBarButton.Config.icon(R.string.action_bar_button_done, R.drawable.action_bar_icon_done);
        }
    };

    /**
     * The action bar buttons under the names the screens ask for them by. Each call builds a new
     * Config through actionBarButtons.
     */
    public static class ActionButtonIcons {
        /**
         * share, shareIcon, shareIcons and getShareIcon are four names for the same getShareButton
         * call; suggestIcon and getSuggestIcon likewise share one call.
         */
        public static EVActionBarButton.Config share() { return actionBarButtons.getShareButton(); }
        public static EVActionBarButton.Config shareIcon() { return actionBarButtons.getShareButton(); }
        public static EVActionBarButton.Config shareIcons() { return actionBarButtons.getShareButton(); }
        public static EVActionBarButton.Config getShareIcon() { return actionBarButtons.getShareButton(); }
        public static EVActionBarButton.Config save() { return actionBarButtons.getSaveButton(); }
        public static EVActionBarButton.Config deleteIcon() { return actionBarButtons.getDeleteButton(); }
        public static EVActionBarButton.Config mapIcon() { return actionBarButtons.getMapButton(); }
        public static EVActionBarButton.Config suggestIcon() { return actionBarButtons.getUserListsSuggestButton(); }
        public static EVActionBarButton.Config getSuggestIcon() { return actionBarButtons.getUserListsSuggestButton(); }
        // The article list picks its sources with it, the events list its categories.
        public static EVActionBarButton.Config categoryIcon() { return actionBarButtons.getSourcesButton(); }
        /**
         * Unlike categoryIcon, which returns the sources button, this returns the filter button,
         * so the two category names give different labels.
         */
        public static EVActionBarButton.Config getCategoryIcon() { return actionBarButtons.getFilterButton(); }
        public static EVActionBarButton.Config getFilterIcon() { return actionBarButtons.getFilterButton(); }
        public static EVActionBarButton.Config getCalendarIcon() { return actionBarButtons.getCalendarButton(); }
        public static EVActionBarButton.Config getSettingsIcon() { return actionBarButtons.getSettingsButton(); }
        public static EVActionBarButton.Config notifications() { return actionBarButtons.getNotificationsButton(); }
        public static EVActionBarButton.Config addToCollection() { return actionBarButtons.getAddToCollectionButton(); }
        public static EVActionBarButton.Config getBackIcon() { return actionBarButtons.getBackButton(); }
        public static EVActionBarButton.Config getMenuIcon() { return actionBarButtons.getMenuButton(); }
        /**
         * Builds its Config directly with the selected menu drawable instead of calling
         * actionBarButtons, so a change to getMenuButton does not carry over here.
         */
        public static EVActionBarButton.Config getSelectedMenuIcon() { return EVActionBarButton.Config.icon(R.string.action_bar_button_menu, R.drawable.action_bar_icon_menu_selected); }
        // The main activity's action bar takes topLeft as its alternate icon, shown below the root
        // fragment, and topRight as its default icon, shown at the root.
        public static EVActionBarButton.Config topLeft() { return actionBarButtons.getBackButton(); }
        public static EVActionBarButton.Config topRight() { return actionBarButtons.getMenuButton(); }
    }

}
