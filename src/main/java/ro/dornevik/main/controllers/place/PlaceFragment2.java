/*
 * Shows the detail page of one place fetched from the API: a list driven by PlaceDetailsAdapter,
 * an optional media bar, and share and save actions in the action bar. loadPlace fetches the
 * place. On first creation its request is handed to the superclass loader list; on a reload it is
 * started directly. A successful response fills the place field and, when asked, calls
 * onContentReady to build the adapter and show the content. The place field is the shared state:
 * while it is null, share and save do nothing, the menu items are hidden and several adapter
 * callbacks return early. The listener from createPlaceListener turns taps in the list into
 * fragments, popups, intents and tracking calls, and the place is kept across recreation through
 * the saved instance state.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.MapTypes;
import ro.dornevik.main.controllers.SimpleContentFragment;
import ro.dornevik.main.controllers.boards.BoardsFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.controllers.popups.AudioGuidePopup;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.FollowPopup;
import ro.dornevik.main.controllers.popups.PlaceUnfollowDialog;
import ro.dornevik.main.controllers.popups.WebPagePopup;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.ratings.RatingsFragment;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.RatingDialogHelper;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.ContactGroup;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Profile;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.ui.adapters.placedetails.ScheduleAdapter;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

/**
 * itemId, itemFilter and contentType are inherited from SimpleContentFragment and identify which
 * item the request in loadPlace asks for.
 */
public class PlaceFragment2 extends SimpleContentFragment {

    /**
     * Loaded place, or null before the first response and during each reload; the share and save
     * actions, the menu visibility and the collection button all check it before acting.
     */
    private Place2 place = null;
    /**
     * Rebuilt on every onContentReady; popups and dialogs call notifyDataSetChanged on it after
     * they change the place's follow or collection state.
     */
    private PlaceDetailsAdapter adapter;
    private ListView placeListView;
    private FrameLayout mediaBar;
    private LinearLayout mediaButton;
    /**
     * Options menu kept from onCreateOptionsMenu so that later loads can change item visibility;
     * null until the menu is first created, and setMenuItemsVisible does nothing while it is null.
     */
    private Menu menu = null;
    /**
     * Action view of the save item, disabled once the place is saved offline or pending.
     */
    private EVActionBarButton saveButton;
    /**
     * Custom title view holding the add-to-collection button; created once per fragment instance
     * and installed as the title in onCreate.
     */
    private EVAddToCollectionTitleView collectionTitleView;

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (place != null) {
            outState.putSerializable("item_place", place);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A restored place makes onActivityCreated skip loadPlace and only clear the loaders.
        if (savedInstanceState != null){
            place = (Place2) savedInstanceState.getSerializable("item_place");
        }

        // The title view is created only when missing, so a repeated onCreate on the same instance
        // reuses the view and just replaces its click action.
        if (collectionTitleView == null) {
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }

        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                // Taps before the place has loaded do nothing, because the popup needs a place to
                // add to a board.
                if (place != null) {
                    new BoardsPopupController().show(
                        collectionTitleView,
                        new BoardsPopupController.ActivityProvider() {
                            @Override
                            public Activity getActivity() {
                                // The popup asks for the activity when it needs it; null is
                                // returned when the fragment is detached or the activity is
                                // finishing, instead of a dying activity.
                                Activity a = PlaceFragment2.this.getActivity();
                                if (a == null || a.isFinishing()) return null;
                                return a;
                            }
                        },
                        place,
                        new BoardsPopupController.OnItemAddedListener() {
                            @Override
                            public void onItemAdded(Object item) {
                                // Redraws the list after the place is added to a board so the page
                                // reflects the change.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    );
                }
            }
        });

        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void updateActionBar() {
        // Reloads the place, for example after a rating changed. Until it is back, share and save
        // are no-ops and the menu is hidden; the reload's onContentReady shows both again.
        place = null;
        // Started directly rather than through addLoader, with updateUi true so the callback calls
        // onContentReady itself.
        loadPlace(true).start();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) return;
        // Invalidating the menu makes onCreateOptionsMenu run again, and its setupRetryButtons
        // call hides the items while place is still null.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share and save items use EVActionBarButton action views, which are fetched and wired
        // below; the casts depend on that menu layout.
        inflater.inflate(R.menu.share_and_save, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.apply(AppDefaults.ActionButtonIcons.share());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (place == null) return;

                final Activity activity = PlaceFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                DeepLinkShare.shareItem(contentType, place, activity, shareButton);

            }
        });

        saveButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_save));
        saveButton.apply(AppDefaults.ActionButtonIcons.save());
        saveButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (place == null) return;

                final Activity activity = PlaceFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                // Saving goes through the user session; setupRetryButtons then reads isPlaceSaved
                // and isPlacePending again and disables the save button.
                EVAppController.getInstance().getUserSession().savePlace(activity, place);
                setupRetryButtons();

                Context context = PlaceFragment2.this.getContext();
                if (context != null) {
                    // The toast text is the place name followed directly by the
                    // ev_offline_saved_hint string, with no separator added here.
                    Toast.makeText(context, place.getName() + context.getResources().getString(R.string.ev_offline_saved_hint), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Stored before setupRetryButtons so that the call can hide the items if the place has not
        // arrived yet.
        this.menu = menu;
        setupRetryButtons();
    }

    /**
     * Applies one visibility value to the menu items; it does nothing before the menu exists.
     */
    private void setMenuItemsVisible(boolean visible) {
        if (menu == null) return;

        for (int i = 0 ; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            // The save item is always kept hidden
            if (item.getItemId() == R.id.action_save) {
                item.setVisible(false);
            } else {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Brings the menu in line with the loaded state. With no place the items are hidden. With a
     * place, both menu and saveButton are required; if either is missing it returns and waits for
     * onCreateOptionsMenu to call it again. For a pending place, itemSavedOffline is true, so the
     * save button is disabled while the other items become visible.
     */
    private void setupRetryButtons() {
        if (place == null) setMenuItemsVisible(false);
        else {
            if (menu == null || saveButton == null) return;
            boolean itemSavedOffline = EVAppController.getInstance().getUserSession().isPlaceSaved(place) || EVAppController.getInstance().getUserSession().isPlacePending(place);

            saveButton.setEnabled(!itemSavedOffline);
            setMenuItemsVisible(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These views are looked up before the superclass call because onContentReady uses
        // placeListView, mediaBar and mediaButton.
        placeListView = (ListView) contentView.findViewById(R.id.place_list_view);
        mediaBar = (FrameLayout) contentView.findViewById(R.id.media_bar);
        mediaButton = (LinearLayout) contentView.findViewById(R.id.media_button);

        // Only a missing place leads to a request. loadPlace(false) does not post onContentReady
        // itself and is registered as the single loader. With a restored place the loader list is
        // only emptied.
        if (place == null) {
            ApiRequest loader = loadPlace(false);
            clearLoaders();
            addLoader(loader);
        } else clearLoaders();

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds, but does not start, an authenticated GET for the current item; callers either start
     * it or register it as a loader. The callback sets place and, when updateUi is true, posts
     * onContentReady to the UI thread.
     */
    private ApiRequest loadPlace(final boolean updateUi) {
        // The signed URL is derived from contentType, itemFilter and itemId, so it targets the
        // item this fragment was opened for.
        final String url = new ApiQuery(contentType, itemFilter, itemId).signedUrl();
        ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(final JSONObject response, boolean noItemFound) {
                // noItemFound goes straight to the empty page; UI changes in this callback are
                // posted with runOnUiThread.
                if (noItemFound) {
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoItemFound();
                        }
                    });
                    return;
                }

                // The place JSON may sit under one of three keys, tried in the order place,
                // event_organizer, service, and the first present wins. For a response holding
                // only service, the first two lookups return null and the third supplies the
                // object.
                JSONObject placeJson = response.optJSONObject("place");
                if (placeJson == null) {
                    placeJson = response.optJSONObject("event_organizer");
                }
                if (placeJson == null) {
                    placeJson = response.optJSONObject("service");
                }

                // When none of the three keys is present, the empty page is shown, just as for
                // noItemFound.
                if (placeJson == null) {
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoItemFound();
                        }
                    });
                } else {
                    // The place is assigned on the thread that delivers the response and before
                    // onContentReady is posted, so the posted call sees the new value.
                    place = new Place2(placeJson);

                    // With updateUi false nothing is shown from here. When the activity is gone or
                    // finishing, the page update is skipped but the place is still kept.
                    if (updateUi) {
                        final Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onContentReady();
                                }
                            });
                        }
                    }

                    // The profile screen is tracked on every successful load, including reloads
                    // after a rating change.
                    TrackingHelper.trackSimpleEvent(
                            TrackingTypes.ScreenCategory.PROFILE,
                            place.getId(),
                            null);
                }
            }

            @Override
            public void onError(String error) {
                // Errors and network failures switch the page to the superclass error and offline
                // views.
                showErrorPage();
            }

            @Override
            public void onNetworkFailure() {
                showNoInternetPage();
            }
        };

        return ApiRequest.Builder.get(url).authenticate().setCallback(callback).build();
    }

    @Override
    protected void onContentReady() {
        final Context context = getContext();
        if (place == null || context == null) {
            showNoItemFound();
            return;
        }

        PlaceDetailsAdapter.PlaceDetailsListener listener = createPlaceListener();
        adapter = new PlaceDetailsAdapter(context, listener, place);
        placeListView.setAdapter(adapter);

        // The media bar appears only when the place has at least one multimedia item; a tap opens
        // the audio guide popup for the whole list, posted through the activity handler.
        if (place.getMultimedia().size() > 0) {
            mediaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;
                    activity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            new AudioGuidePopup(activity, place.getMultimedia()).showAtBottom(activity.getWindow().getDecorView());
                        }
                    });
                }
            });
            mediaBar.setVisibility(View.VISIBLE);
        } else mediaBar.setVisibility(View.GONE);
        // Menu state is updated after the content is shown, which makes the menu items visible now
        // that place is set.
        showContent();
        setupRetryButtons();
    }

    /**
     * The adapter callbacks read the place field when a tap happens, not when the listener is
     * created, so after a reload they use the new place.
     */
    private PlaceDetailsAdapter.PlaceDetailsListener createPlaceListener() {

        return new PlaceDetailsAdapter.PlaceDetailsListener() {
            @Override
            public void onHeaderActionA() {
                // Logged-in users get a follow toggle: a subscribed place opens the unfollow
                // dialog, and any other place opens FollowPopup. Guests get the login popup,
                // anchored on the fragment view.
                if (EVAppController.getInstance().getSessionManager().isLoggedIn()){
                    if (place.getSubscription().getIsSubscribed()) {
                        showUnfollowDialog();
                    }
                    else {
                        final EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity == null || activity.isFinishing()) return;
                        activity.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                new FollowPopup(
                                        activity,
                                        place,
                                        ResourceTypes.ResourceType.PLACE,
                                        new FollowPopup.OnUnfollowListener() {
                                            @Override
                                            public void onUnfollowConfirmed() {
                                                // On onUnfollowConfirmed the local active
                                                // subscriptions count goes up by one, for example
                                                // from 4 to 5, and the list redraw is posted to the
                                                // main looper so it runs on the UI thread.
                                                place.setActiveSubscriptionsCount(place.getActiveSubscriptionsCount() + 1);
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                ).showAtBottom(activity.getWindow().getDecorView());
                            }
                        });
                    }
                } else {
                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    if (getView() == null || activity == null) return;
                    activity.showLoginPopup(getView());
                }
            }

            @Override
            public void onHeaderActionB() {
                if (place == null) return;
                Bundle arguments = new Bundle();
                // The subscribers page receives the place id and name as arguments.
                arguments.putString(PlaceSubscribersFragment.PLACE_ID_ARG, place.getId());
                arguments.putString(PlaceSubscribersFragment.PLACE_NAME_ARG, place.getName());

                Fragment placeSubsFragment = new PlaceSubscribersFragment();
                placeSubsFragment.setArguments(arguments);

                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.showFragment(placeSubsFragment, false);
            }

            @Override
            public void onReviewSelected(Review review) {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                // When the rating task completes, updateActionBar reloads the place.
                RatingDialogHelper.startRatingTask(activity, review, itemId, new Runnable() {
                    @Override
                    public void run() {
                        updateActionBar();
                    }
                });
            }

            @Override
            public void onReviewEdited(Review review) {
                // Confirming the rating deletion also ends in updateActionBar, which reloads the
                // place.
                RatingDialogHelper.confirmDeleteRating(getContext(), review, itemId, new Runnable() {
                    @Override
                    public void run() {
                        updateActionBar();
                    }
                });
            }

            @Override
            public void onRatingReplySelected(UserProfile user) {
                Bundle arguments = new Bundle();
                // The profile page receives the replying user under the "user" key.
                arguments.putSerializable("user", user);

                Fragment profileFragment = new ProfileFragment();
                profileFragment.setArguments(arguments);

                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.showFragment(profileFragment, false);
            }

            @Override
            public void onMediaSelected(ContactGroup group) {
                showPhoneNumberPicker(group);
            }

            @Override
            public void onLinkSelected(InfoField action) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null) return;
                // The activity's handleAction resolves the link from the InfoField as received.
                activity.handleAction(action);
            }

            @Override
            public void onEventsClicked() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                // Events, offers and daily menus are listed by fragments that the activity builds
                // from the place id and name.
                activity.showFragment(activity.createFragmentWithArgs(ResourceTypes.ResourceType.EVENTS, null, place.getId(), place.getName(), null), false);
            }

            @Override
            public void onOffersClicked() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                activity.showFragment(activity.createFragmentWithArgs(ResourceTypes.ResourceType.OFFERS, null, place.getId(), place.getName(), null), false);
            }

            @Override
            public void onGalleryOpened(ArrayList<Object> media, int mediaIndex) {
                // Only Event2 items are acted on: the event's own action runs, and the tap is
                // tracked with the organizer id, or with null when there is no organizer. Other
                // media types are ignored.
                Object media_item = media.get(mediaIndex);

                if (media_item instanceof Event2) {
                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;

                    Event2 item = (Event2) media_item;
                    activity.handleAction(item.getAction());

                    TrackingHelper.trackAction(
                        TrackingTypes.ScreenCategory.EVENT,
                        TrackingTypes.ClickAction.TAP,
                        item.getId(),
                        item.getOrganizer() == null ? null : item.getOrganizer().getId());
                }
            }

            @Override
            public void onPanelsOpened(ArrayList<Object> media, int mediaIndex) {
                // Offer items follow the same pattern; the numeric offer id is tracked as a string
                // along with its place id, when one is present.
                Object media_item = media.get(mediaIndex);

                if (media_item instanceof Offer) {
                    Offer item = (Offer) media_item;

                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;

                    activity.handleAction(item.getAction());

                    TrackingHelper.trackAction(
                        TrackingTypes.ScreenCategory.OFFER,
                        TrackingTypes.ClickAction.TAP,
                        String.valueOf(item.getId()),
                        item.getPlace() == null ? null : item.getPlace().getId());
                }
            }

            @Override
            public void onMenuClicked() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null) return;
                // Menu and price list are opened by resource type through openContent, with the
                // place id and name and no extra arguments.
                activity.openContent(ResourceTypes.ResourceType.PLACE_MENU, null, place.getId(), place.getName(), null, false);
            }

            @Override
            public void onPriceListClicked() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null) return;
                activity.openContent(ResourceTypes.ResourceType.PLACE_PRICE_LIST, null, place.getId(), place.getName(), null, false);
            }

            @Override
            public void onDailyMenusClicked() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                activity.showFragment(activity.createFragmentWithArgs(ResourceTypes.ResourceType.DAILY_MENUS, null, place.getId(), place.getName(), null), false);
            }

            @Override
            public void onContactSelected(Contact contact) {
                // Website and Facebook contacts both open their value in the in-app web fragment,
                // titled with the place name.
                switch (contact.getType()) {
                    case WEBSITE_URL:
                        ((EVMainActivity)getActivity()).showFragment(new ExternalLinksWebFragment(place.getName(), contact.getValue()), false);
                        break;

                    case FACEBOOK_URL:
                        ((EVMainActivity)getActivity()).showFragment(new ExternalLinksWebFragment(place.getName(), contact.getValue()), false);
                        break;

                    case PHONE:
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) break;
                        // showCallDialog exists on EVMainActivity only, so phone taps in any other
                        // host do nothing.
                        if (activity instanceof EVMainActivity) {
                            ((EVMainActivity) activity).showCallDialog(contact.getValue());
                        }
                        break;

                    case CONTACT_EMAIL:
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // message/rfc822 narrows the chooser to apps that handle email; the
                        // address goes in as a one-element array, which is the form EXTRA_EMAIL
                        // takes.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getValue()});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));

                        try {
                            // When no activity resolves the intent, an ActivityNotFoundException
                            // is thrown here so that the same catch shows the no-client toast.
                            if (emailIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                                throw new ActivityNotFoundException();
                            }
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    // Any other contact type is ignored.
                    default:
                        break;
                }
            }

            @Override
            public void onImagesOpened(ArrayList<String> gallery, int position) {
                // The gallery arguments are gallery_array, title and scroll_to_position; position
                // chooses the image shown first.
                Bundle arguments = new Bundle();
                arguments.putStringArrayList(
                        "gallery_array", gallery);
                arguments.putString(
                        "title", place.getName());
                arguments.putInt(
                        "scroll_to_position", position);
                GalleryPagerFragment galleryFragment = new GalleryPagerFragment();
                galleryFragment.setArguments(arguments);
                ((EVMainActivity)getActivity()).showFragment(galleryFragment, false);
            }

            @Override
            public void onPanoramaClicked() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                // The panorama URL opens in the web fragment, titled with the place name.
                activity.showFragment(new ExternalLinksWebFragment(place.getName(), place.getPanorama().getUrl()), false);
            }

            @Override
            public void onPanelsClicked() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing() || place == null) return;

                // BoardsFragment is limited to this place by place_id and titled with its name.
                Bundle bundle = new Bundle();
                bundle.putString("title", place.getName());
                bundle.putString("place_id", place.getId());
                Fragment boardsFragment = new BoardsFragment();
                boardsFragment.setArguments(bundle);

                activity.showFragment(boardsFragment, false);
            }

            @Override
            public void onBoardsOpened(ArrayList<Object> media, int mediaIndex) {
                // The tapped entry is cast to Board; its numeric id and its name are passed as
                // strings, with should_show_user_section set to true.
                Board item = (Board) media.get(mediaIndex);

                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                Bundle arguments = new Bundle();
                arguments.putBoolean("should_show_user_section", true);
                activity.openContent(ResourceTypes.ResourceType.BOARD, null, String.valueOf(item.getId()), String.valueOf(item.getName()), arguments, false);
            }

            @Override
            public void onReviewsOpened(ArrayList<Profile> media, int mediaIndex) {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null) return;
                // Each Profile carries its own action, which the activity runs.
                activity.handleAction(media.get(mediaIndex).getAction());
            }

            @Override
            public void onRatingClicked() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.showFragment(new RatingsFragment(place, PlaceFragment2.this), false);
            }

            @Override
            public void onReviewsClicked() {
                // onSubmit shows the loading screen; onFinish clears place and starts a reload
                // with updateUi true, so the page is rebuilt from the server copy.
                RatingDialogHelper.loadRatings(place, PlaceFragment2.this, getActivity(), new RatingDialogHelper.RatingCallback() {
                    @Override
                    public void onSubmit() {
                        showLoadingScreen();
                    }

                    @Override
                    public void onFinish() {
                        place = null;
                        loadPlace(true).start();
                    }
                });
            }

            @Override
            public void onScheduleClicked() {
                showSchedulePopup();
            }

            @Override
            public void onAddressClicked() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null) return;

                // The map fragment comes from MapTypes.newInstance for this place.
                activity.showFragment(MapTypes.newInstance(place), false);
            }

            @Override
            public void onMoreClicked() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                final View view = getView();
                if (activity == null || activity.isFinishing() || view == null) return;

                // The redeem popup loads the owners' redeem account URL with a fixed redeem text
                // and is anchored on the fragment view; it needs that view, so a null view stops
                // the tap.
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        new WebPagePopup(
                                place.getOwners().getRedeemAccountUrl(),
                                activity,
                                getString(R.string.place_redeem_on_redeem_text)).show(view);
                    }
                });
            }

            @Override
            public void onPromoClicked() {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity == null) return;
                // The promo opens the owners' access profile URL, titled with the user-manages
                // hint.
                activity.showFragment(
                        new ExternalLinksWebFragment(
                                getString(R.string.place_redeem_user_manages_hint),
                                place.getOwners().getAccessProfile().getUrl()), false);
            }

            @Override
            public void onHeaderClicked() {
                if (place == null) return;

                // The header tap opens the gallery with just the cover image, at position 0.
                ArrayList<String> mediaList = new ArrayList<>();
                mediaList.add(place.getCoverUrl());
                Bundle arguments = new Bundle();
                arguments.putStringArrayList("gallery_array", mediaList);
                arguments.putString("title", place.getName());
                arguments.putInt("scroll_to_position", 0);

                Fragment galleryFragment = new GalleryPagerFragment();
                galleryFragment.setArguments(arguments);

                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null) return;
                activity.showFragment(galleryFragment, false);
            }

            @Override
            public void onSuggestEditClicked() {
                // Without an edit form URL the tap does nothing.
                if (place == null || place.getEditFormUrl() == null) return;
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null) return;
                activity.showFragment(new ExternalLinksWebFragment(
                    getString(R.string.place_suggest_edit),
                    place.getEditFormUrl()), false);
            }

            @Override
            public void onMapRequested() {
                final Activity activity = PlaceFragment2.this.getActivity();
                if (place == null || activity == null || activity.isFinishing()) return;
                // Playback uses the standalone YouTube player only when the YouTube API service
                // reports SUCCESS; any other result shows an alert. The video id is extracted from
                // the place's video URL, and the key comes from the googleCloudConsole string
                // resource.
                YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity.getApplicationContext());

                if (result.equals(YouTubeInitializationResult.SUCCESS)) {
                    // Call a new instance of the activity provided by the API
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                            activity, getResources().getString(R.string.googleCloudConsole) , YoutubeUtils.extractVideoId(place.getVideoUrl()));
                    startActivity(intent);
                }
                else KeyboardUtils.showAlert(
                        "Error",
                        "You need to install or update Youtube before playing videos",
                        activity);
            }
        };
    }

    /**
     * Posts the unfollow dialog through the activity handler, anchored on the fragment view; after
     * onUnfollowed the list is redrawn to show the new follow state.
     */
    private void showUnfollowDialog() {
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null) return;

        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                new PlaceUnfollowDialog(activity, place, contentType, new PlaceUnfollowDialog.UnfollowCallback() {
                    @Override
                    public void onUnfollowed() {
                        adapter.notifyDataSetChanged();
                    }
                }).showAtBottom(getView());
            }
        });
    }

    /**
     * Shows the business hours in a BasePopup, and does nothing without an attached activity, a
     * place or business hours. ScheduleAdapter fills the list, the title is parsed as HTML, and
     * setupLayout runs before the anchor is set and the popup is shown.
     */
    private void showSchedulePopup() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || place == null || place.getBusinessHours() == null) return;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, since the view belongs to the popup rather than to this
        // fragment's layout.
        View popupView = inflater.inflate(R.layout.place_schedule_popup, null);
        ListView listView = (ListView) popupView.findViewById(R.id.schedule_list);
        listView.setAdapter(new ScheduleAdapter(getContext(), place.getBusinessHours()));

        String componentTitle = getResources().getString(R.string.place_popup_schedule_title);

        BasePopup popup = new BasePopup(popupView, activity);
        popup.setTitleIcon(R.drawable.place_contact_schedule);
        popup.setTitle(Html.fromHtml(componentTitle));
        popup.setupLayout();
        popup.setAnchorView(this.getView());
        popup.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_place;
    }
}
