/*
 * Shows a brand profile as a ListView driven by PlaceDetailsAdapter, with an add-to-collection
 * title view and a share button in the action bar. The Place2 comes either from the saved-state
 * bundle or, when none was saved, from an authenticated API request queued through the base class
 * loaders in onActivityCreated; a successful response stores it and calls showContent.
 * onContentReady builds the adapter once, with a listener that turns row and header taps into
 * EVMainActivity navigation, popups and tracking calls. The place field is shared by all these
 * callbacks, and several of them return early while it is still null.
 */
package ro.dornevik.main.controllers.brand;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.place.PlaceDetailsAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.controllers.place.PlaceSubscribersFragment;
import ro.dornevik.main.controllers.popups.FollowPopup;
import ro.dornevik.main.controllers.popups.PlaceUnfollowDialog;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class BrandFragment extends BaseContentFragment {
    private ListView listView;
    /**
     * Null until restored or fetched. It is saved under "item_place" so that a recreated fragment
     * skips the network request.
     */
    private Place2 place = null;

    /**
     * Built once in onContentReady and kept afterwards; the board, follow and unfollow callbacks
     * call notifyDataSetChanged on it to redraw rows after a change.
     */
    private PlaceDetailsAdapter adapter;

    private EVAddToCollectionTitleView collectionTitleView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a loaded place is saved. Without it, onCreate leaves place null and
        // onActivityCreated fetches it again.
        if (place != null) {
            outState.putSerializable("item_place", place);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            place = (Place2) savedInstanceState.getSerializable("item_place");
        }

        // Created only when absent, so an existing title view and its state are kept.
        if(collectionTitleView == null) {
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }

        // Tapping the collection button opens the boards popup on this title view; nothing happens
        // before the place is loaded.
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (place != null) {
                    new BoardsPopupController().show(
                            collectionTitleView,
                            new BoardsPopupController.ActivityProvider() {
                                @Override
                                public Activity getActivity() {
                                    // The provider is asked for the activity when needed and
                                    // answers null once the fragment is detached or the activity
                                    // is finishing.
                                    Activity activity = BrandFragment.this.getActivity();

                                    if (activity == null || activity.isFinishing()) {
                                        return null;
                                    }

                                    return activity;
                                }
                            },
                            place,
                            new BoardsPopupController.OnItemAddedListener() {
                                @Override
                                public void onItemAdded(Object o) {
                                    // After the place is added to a board, the list is redrawn so
                                    // the rows reflect the change.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                }
            }
        });

        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu is inflated before the super call. The share item's action view must be
        // an EVActionBarButton, or the cast throws.
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat
                .getActionView(menu.findItem(R.id.action_share));

        actionButton.apply(AppDefaults.ActionButtonIcons.shareIcons());

        actionButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Sharing does nothing until the place has loaded or while the activity is gone or
                // finishing. Otherwise it hands the content type, the place and the button to
                // DeepLinkShare.
                if (place == null) {
                    return;
                }

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                DeepLinkShare.shareItem(contentType, place, activity, actionButton);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list is looked up first so that onContentReady can attach the adapter to it.
        listView = (ListView) contentView.findViewById(R.id.list_view);

        // With no restored place, the brand is requested using contentType, itemFilter and itemId.
        // With a restored place, pending loaders are only cleared and nothing is fetched.
        if (place == null) {
            ApiRequest request = ApiRequest.Builder.get(
                    new ApiQuery(contentType, itemFilter, itemId).signedUrl()).authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response, boolean hasErrors) {
                            // A response flagged with errors shows the not-found page; onError
                            // shows the error page, and a network failure shows the no-internet
                            // page.
                            if (hasErrors) {
                                showNoItemFound();

                            } else {
                                JSONObject placeJson = response.optJSONObject("place");
                                // The place is stored before showContent so that onContentReady
                                // finds it; a profile screen event is then tracked with its id.
                                place = new Place2(placeJson);

                                showContent();
                                TrackingHelper.trackSimpleEvent(
                                    TrackingTypes.ScreenCategory.PROFILE,
                                    place.getId(),
                                    null);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            showErrorPage();
                        }

                        @Override
                        public void onNetworkFailure() {
                            showNoInternetPage();
                        }
                    }).build();
            // Loaders are cleared before adding, so this request is the only one queued.
            clearLoaders();
            addLoader(request);
        } else {
            clearLoaders();
        }

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_brand;
    }

    @Override
    protected void onContentReady() {
        // Without a place there is nothing to bind, so the list stays empty.
        if (place == null) {
            return;
        }

        // The adapter and its listener are created only on the first call; later calls just
        // reattach the same adapter to the list.
        if (adapter == null) {
            PlaceDetailsAdapter.PlaceDetailsListener listener = new PlaceDetailsAdapter.PlaceDetailsListener() {
                @Override
                public void onPhotoClicked(final ArrayList<Object> items, int position) {
                    // Offer taps from the offers row arrive here. Only Offer entries react: the
                    // offer's action runs, and a tap is tracked with the offer id and, when
                    // present, its place id.
                    Object object = items.get(position);
                    if (object instanceof Offer) {
                        Offer offer = (Offer) object;

                        EVMainActivity mainActivity = (EVMainActivity) getActivity();
                        if (mainActivity == null || mainActivity.isFinishing()) {
                            return;
                        }

                        mainActivity.handleAction(offer.getAction());
                        TrackingHelper.trackAction(
                            TrackingTypes.ScreenCategory.OFFER,
                            TrackingTypes.ClickAction.TAP,
                            String.valueOf(offer.getId()),
                            offer.getPlace() == null ? null : offer.getPlace().getId());
                    }
                }

                @Override
                public void onGalleryClicked(final ArrayList<Object> items, int position) {
                    // Event taps from the events row arrive here. Only Event2 entries react, and
                    // the tracked secondary id is the organizer's, or null if there is none.
                    Object object = items.get(position);
                    if (object instanceof Event2) {
                        EVMainActivity mainActivity = (EVMainActivity) getActivity();
                        if (mainActivity == null || mainActivity.isFinishing()) {
                            return;
                        }

                        Event2 event = (Event2) object;

                        mainActivity.handleAction(event.getAction());
                        TrackingHelper.trackAction(
                            TrackingTypes.ScreenCategory.EVENT,
                            TrackingTypes.ClickAction.TAP,
                            event.getId(),
                            event.getOrganizer() == null ? null : event.getOrganizer().getId());
                    }
                }

                @Override
                public void onListItemClicked(final ArrayList<Object> items, int position) {
                    Object object = items.get(position);
                    // Place taps from the places row arrive here. The local place shadows the
                    // field, so the tracked id and action belong to the tapped place, not the
                    // brand.
                    if (object instanceof Place2) {
                        EVMainActivity mainActivity = (EVMainActivity) getActivity();
                        if (mainActivity == null || mainActivity.isFinishing()) {
                            return;
                        }

                        Place2 place = (Place2) object;

                        mainActivity.handleAction(place.getAction());
                        TrackingHelper.trackAction(
                            TrackingTypes.ScreenCategory.PROFILE,
                            TrackingTypes.ClickAction.TAP,
                            place.getId(),
                            null);
                    }
                }

                @Override
                public void onHeaderClicked() {
                    // The events row header opens an events list scoped by this brand's id and
                    // name.
                    EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    // open new events page
                    Fragment fragment = mainActivity.createFragmentWithArgs(
                            ResourceTypes.ResourceType.EVENTS, null, place.getId(), place.getName(), null);
                    mainActivity.showFragment(fragment, false);
                }

                @Override
                public void onReviewsClicked() {
                    // The offers row header calls this method; the list it opens is scoped by this
                    // brand's id and name.
                    EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    // open the new offers list page
                    Fragment fragment = mainActivity.createFragmentWithArgs(
                            ResourceTypes.ResourceType.OFFERS, null, place.getId(), place.getName(), null);
                    mainActivity.showFragment(fragment, false);
                }

                @Override
                public void onEventClicked(InfoField infoField) {
                    // The places row header passes its section's action, which is handed unchanged
                    // to handleAction.
                    final EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    if (mainActivity == null || mainActivity.isFinishing()) {
                        return;
                    }

                    mainActivity.handleAction(infoField);
                }

                @Override
                public void onSectionClicked(ProfileSection profileSection, int goToPosition) {
                    // The gallery row calls this with its section and the tapped index, 0 for the
                    // header. The pager gets the section's large images, its name and the start
                    // position.
                    Bundle args = new Bundle();
                    args.putStringArrayList("gallery_array", profileSection.getGallery().getLargeImages());
                    args.putString("title", profileSection.getName());
                    args.putInt("scroll_to_position", goToPosition);
                    Fragment galleryPagerFragment = new GalleryPagerFragment();
                    galleryPagerFragment.setArguments(args);
                    ((EVMainActivity) getActivity()).showFragment(galleryPagerFragment, false);
                }

                @Override
                public void onOpeningHoursClicked() {
                    // Handles follow state. A logged-out user gets the login popup anchored on
                    // this fragment's view; a subscribed user gets the unfollow dialog through
                    // updateActionBar; any other user gets the FollowPopup.
                    if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                        if (place.getSubscription().getIsSubscribed()) {
                            updateActionBar();
                        } else {
                            final EVMainActivity mainActivity = (EVMainActivity) getActivity();
                            if (mainActivity == null || mainActivity.isFinishing()) {
                                return;
                            }
                            // Posting to the action bar view defers building the popup until the
                            // current click has been handled on the UI thread.
                            mainActivity.getActionBarView().post(new Runnable() {
                                @Override
                                public void run() {
                                    new FollowPopup(mainActivity, place, ResourceTypes.ResourceType.PLACE,
                                            new FollowPopup.OnUnfollowListener() {
                                                @Override
                                                public void onUnfollowConfirmed() {
                                                    // The subscriber count is raised locally, for
                                                    // example from 12 to 13, and the list is redrawn on
                                                    // the main looper, so the new count shows without
                                                    // another request.
                                                    place.setActiveSubscriptionsCount(place.getActiveSubscriptionsCount() + 1);
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            }
                                    ).showAtBottom(mainActivity.getWindow().getDecorView());
                                }
                            });
                        }
                    } else {
                        EVMainActivity mainActivity = (EVMainActivity) getActivity();
                        // Both an anchor view and the activity are needed for the login popup, so
                        // a detached fragment does nothing.
                        if (getView() == null || mainActivity == null) {
                            return;
                        }

                        mainActivity.showLoginPopup(getView());
                    }
                }

                @Override
                public void onAddressClicked() {
                    // Opens the subscribers list for this place, passing its id and name through
                    // the PlaceSubscribersFragment argument keys.
                    if(place == null) return;

                    Bundle args = new Bundle();
                    args.putString(PlaceSubscribersFragment.PLACE_ID_ARG, place.getId());
                    args.putString(PlaceSubscribersFragment.PLACE_NAME_ARG, place.getName());

                    Fragment fragment = new PlaceSubscribersFragment();
                    fragment.setArguments(args);

                    final EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    if(mainActivity == null || mainActivity.isFinishing()) return;
                    mainActivity.showFragment(fragment,false);
                }

                @Override
                public void onContactClicked(Contact contact) {
                    // WEBSITE_URL and FACEBOOK_URL open the value in ExternalLinksWebFragment
                    // titled with the place name. PHONE shows the call dialog only when the
                    // activity is an EVMainActivity. Any other type is ignored.
                    switch (contact.getType()) {
                        case WEBSITE_URL:
                            ((EVMainActivity) getActivity()).showFragment(new ExternalLinksWebFragment(place.getName(), contact.getValue()), false);
                            break;
                        case PHONE:
                            final Activity activity = getActivity();
                            if(activity == null || activity.isFinishing()) return;
                            if (activity instanceof EVMainActivity) {
                                ((EVMainActivity) activity).showCallDialog(contact.getValue());
                            }
                            break;
                        case CONTACT_EMAIL:
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type limits the chooser to email apps. The
                            // contact value is the only recipient, the subject is fixed and the
                            // body is the app name.
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getValue()});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
                            try {
                                // When no app can handle the intent, the code throws
                                // ActivityNotFoundException itself, so the same toast is shown as
                                // when startActivity fails, instead of an empty chooser.
                                if (emailIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                                    throw new ActivityNotFoundException();
                                }
                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case FACEBOOK_URL:
                            ((EVMainActivity) getActivity()).showFragment(new ExternalLinksWebFragment(place.getName(), contact.getValue()), false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onGalleryOpened() {
                    if (place == null) {
                        return;
                    }

                    // Builds a one-image gallery from the cover URL and opens it at position 0,
                    // titled with the place name.
                    ArrayList<String> galleryItems = new ArrayList<>();
                    galleryItems.add(place.getCoverUrl());

                    Bundle args = new Bundle();
                    args.putStringArrayList("gallery_array", galleryItems);
                    args.putString("title", place.getName());
                    args.putInt("scroll_to_position", 0);

                    Fragment galleryPagerFragment = new GalleryPagerFragment();
                    galleryPagerFragment.setArguments(args);

                    EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.showFragment(galleryPagerFragment, false);
                    }
                }
            };


            adapter = new PlaceDetailsAdapter(getContext(), place, listener);
        }

        listView.setAdapter(adapter);

        showContent();
    }

    /**
     * Shows the PlaceUnfollowDialog at the bottom of the fragment's view, posted through the
     * action bar view. A confirmed unfollow redraws the list so the subscription state updates.
     */
    private void updateActionBar() {
        final EVMainActivity mainActivity = (EVMainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.getActionBarView().post(new Runnable() {
            @Override
            public void run() {
                PlaceUnfollowDialog dialog = new PlaceUnfollowDialog(mainActivity, place, contentType,
                        new PlaceUnfollowDialog.UnfollowCallback() {
                            @Override
                            public void onUnfollowed() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                dialog.showAtBottom(getView());
            }
        });
    }
}
