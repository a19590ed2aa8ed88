package ro.dornevik.main.controllers.profile;

import android.os.Bundle;

import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.api.UserProfile;

/**
 * Shows the user's own profiles with the place subscription grid. Everything is fetched in a
 * single request, with paging off.
 */
public class ProfilesFragment extends PlaceSubscriptionsFragment {

    /**
     * @param user - the user (profile) whose data to display
     * @param sortOrder passed on to the fragment arguments
     * @return the new instance
     */
    public static ProfilesFragment newInstance2(UserProfile user, String sortOrder) {
        if (user == null) {
            throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
        }

        ProfilesFragment fragment = new ProfilesFragment();
        Bundle args = AbstractProfileFragment.createArguments(user, sortOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean supportsPaging() {
        return false;
    }

    @Override
    protected String getBoardsUrl() {
        // For user id 42 this gives "/users/42/my_profiles.json", signed before use.
        String query = "/users/" + getUser().getId() + "/my_profiles.json";
        return UrlBuilder.getInstance().buildUrl(query);
    }
}
