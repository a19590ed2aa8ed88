/*
 * Shows one offer, loading it from the API when the fragment has none, and lays its parts out in a
 * two-column grid. onActivityCreated queues an authenticated request whose response fills the
 * offer field; onContentReady then builds an OfferListAdapter over it, or shows the no-item page
 * while the offer is still null. The title bar carries an add-to-collection button and the options
 * menu a share button, and both ignore taps until the offer is set. Clicks inside the list are
 * routed to EVMainActivity as actions, push targets or a gallery screen.
 */
package ro.dornevik.main.controllers.offers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.offers.OfferListAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Target;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class OfferFragment extends BaseContentFragment {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> offerAdapter;
    private Offer offer;
    private EVAddToCollectionTitleView addToCollectionView;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built only when absent, so a fragment instance that runs onCreate again keeps its
        // existing title view.
        if (addToCollectionView == null) {
            addToCollectionView = new EVAddToCollectionTitleView(getContext());
        }
        addToCollectionView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (offer == null) {
                    return;
                }
                BoardsPopupController popupController = new BoardsPopupController();
                // The provider hands out the activity only while it exists and is not finishing
                // and returns null otherwise, so the popup gets the activity's state at the moment
                // it asks.
                popupController.show(addToCollectionView, new BoardsPopupController.ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        Activity activity = OfferFragment.this.getActivity();
                        return (activity == null || activity.isFinishing()) ? null : activity;
                    }
                }, offer, new BoardsPopupController.OnItemAddedListener() {
                    @Override
                    public void onItemAdded(Object item) {
                        // nothing to do
                    }
                });
            }
        });
        setCustomTitleView(addToCollectionView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu must be inflated before the lookup below, because the action_share item
        // and its action view come from it.
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.apply(AppDefaults.ActionButtonIcons.getShareIcon());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Sharing needs the loaded offer and a live activity; a tap before the response
                // arrives or during teardown is ignored.
                if (offer == null) {
                    return;
                }
                Activity activity = OfferFragment.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DeepLinkShare.shareItem(contentType, offer, activity, shareButton);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The grid view is found before any request is queued, since onContentReady sets its
        // adapter and layout manager.
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        if (offer == null) {
            // The query combines contentType, itemFilter and itemId into a signed URL; the
            // callbacks map a parsed offer, a server error and a network failure to the content,
            // error and no-internet pages.
            ApiRequest request = ApiRequest.Builder.get(new ApiQuery(contentType, this.itemFilter, this.itemId).signedUrl())
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response, boolean fromLocalCache) {
                            JSONObject offerJson = response.optJSONObject("offer");
                            // A response without an "offer" object changes nothing: no page is
                            // switched and no event is tracked.
                            if (offerJson != null) {
                                OfferFragment.this.offer = new Offer(offerJson);
                                OfferFragment.this.showContent();
                                // Tracks the offer id as text together with the place id, or null
                                // when the offer has no place.
                                TrackingHelper.trackSimpleEvent(TrackingTypes.ScreenCategory.OFFER, String.valueOf(OfferFragment.this.offer.getId()), OfferFragment.this.offer.getPlace() == null ? null : OfferFragment.this.offer.getPlace().getId());
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            OfferFragment.this.showErrorPage();
                        }

                        @Override
                        public void onNetworkFailure() {
                            OfferFragment.this.showNoInternetPage();
                        }
                    })
                    .build();
            // Loaders are cleared in both branches, so at most this one request stays queued.
            clearLoaders();
            addLoader(request);
        } else {
            // offer already available, no request needed
            clearLoaders();
        }
        // The base class call comes last, after the loader list has been prepared.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        // Reached without an offer, the page shows the no-item state instead of an empty grid.
        if (offer == null) {
            showNoItemFound();
            return;
        }
        offerAdapter = new OfferListAdapter(getContext(), offer, createOfferListener());
        recyclerView.setAdapter(offerAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // View types 0 and 1 take both columns and every other type takes one; so two consecutive
        // items of another type share a row, while a type 0 item at position 0 fills the first row
        // alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = offerAdapter.getItemViewType(position);
                switch (itemViewType) {
                    case 0:
                        return 2;
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        showContent();
    }

    private OfferListAdapter.OfferListener createOfferListener() {
        return new OfferListAdapter.OfferListener() {
            @Override
            public void onRelatedClick() {
                // The gallery opens with a single image, the offer photo, at index 0, titled with
                // the offer name.
                ArrayList<String> galleryContents = new ArrayList<>();
                galleryContents.add(offer.getPhotoUrl());
                Bundle args = new Bundle();
                args.putStringArrayList("gallery_array", galleryContents);
                args.putString("title", offer.getName());
                args.putInt("scroll_to_position", 0);
                Fragment fragment = new GalleryPagerFragment();
                fragment.setArguments(args);
                EVMainActivity activity = (EVMainActivity) OfferFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.showFragment(fragment, false);
            }

            @Override
            public void onPlaceClick(Place2 place) {
                EVMainActivity activity = (EVMainActivity) OfferFragment.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Place and offer clicks both run the clicked item's own action through the
                // activity; link clicks instead pass the target to handlePushAction.
                activity.handleAction(place.getAction());
            }

            @Override
            public void onLinkClick(Target target) {
                EVMainActivity activity = (EVMainActivity) OfferFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.handlePushAction(target);
            }

            @Override
            public void onOfferClick(Offer offer) {
                EVMainActivity activity = (EVMainActivity) OfferFragment.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.handleAction(offer.getAction());
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_offer;
    }
}
