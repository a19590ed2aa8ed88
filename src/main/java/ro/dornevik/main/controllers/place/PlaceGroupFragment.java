/*
 * Shows one place group as a list screen: a header with the group's name, description and cover
 * image sits above a paged list of places. When no place was restored from saved state,
 * onActivityCreated queues an authenticated group request through the inherited loader mechanism,
 * and the response fills the place field. onContentReady then builds the adapter over the
 * inherited items list, and onLoaderFinished fills the header from the place. The place field is
 * shared by the title view's collection button, the share button and the header image click. Each
 * of these reads it when it runs, not when it is wired.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters2.DestinationAdapter2;
import ro.dornevik.main.adapters2.PlacesAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.main.views.place.EVPlaceGroupHeaderView;

public class PlaceGroupFragment extends PagedListFragment {
    private ListView listView;

    private PlacesAdapter adapter = null;

    private EVPlaceGroupHeaderView headerView;
    private EVAddToCollectionTitleView collectionTitleView;

    /**
     * The group being shown. It is null until it is restored from saved state or parsed from the
     * group response. Every action that reads it either returns early while it is null or is bound
     * only after it is set.
     */
    private Place2 place;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the place here makes onActivityCreated skip the group request and only clear
        // the loaders.
        if (savedInstanceState != null) {
            place = (Place2) savedInstanceState.getSerializable("item_place");
        }
        ((EVMainActivity) getActivity()).setDisplayHomeAsUp(true);
        ((EVMainActivity) getActivity()).setMenuEnabled(true);
        setHasOptionsMenu(true);

        if (collectionTitleView == null) {
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }
        // The action reads place at click time, so the collection button does nothing until the
        // group has loaded.
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (place != null) {
                    BoardsPopupController controller = new BoardsPopupController();
                    controller.show(collectionTitleView, new BoardsPopupController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            // The provider returns null once the fragment is detached or its
                            // activity is finishing, so the popup gets no activity that is going
                            // away.
                            final Activity activity = PlaceGroupFragment.this.getActivity();
                            if (activity == null || activity.isFinishing()) return null;
                            return activity;
                        }
                    }, place,null);
                }
            }
        });
        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.place_group_category, menu);

        // The action views are taken from the freshly inflated menu items; each button gets its
        // icon and a click action.
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.apply(AppDefaults.ActionButtonIcons.shareIcon());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (place == null) return;

                final Activity activity = getActivity();
                if(activity == null || activity.isFinishing()) return;

                // contentType is inherited from the superclass, like itemFilter, which is used by
                // the map button and the group request.
                DeepLinkShare.shareItem(contentType, place, activity, shareButton);
            }
        });

        final EVActionBarButton mapButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_show_on_map));
        mapButton.apply(AppDefaults.ActionButtonIcons.mapIcon());
        mapButton.setAction(new Runnable() {
            @Override
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // The map opens for the same filter and content type as this list.
                    activity.showFragment(AppDefaults.createListMapFragment(itemFilter, contentType), false);
                }
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the loaded place lets a recreated fragment skip the group request entirely.
        outState.putSerializable("item_place", place);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_place_group;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // contentView is inherited. The header is added here, before onContentReady sets the
        // adapter, because ListView headers are added before the adapter is set. The header is not
        // selectable.
        listView = (ListView) contentView.findViewById(R.id.dornevik_list_view);
        headerView = new EVPlaceGroupHeaderView(getActivity().getApplicationContext());
        listView.addHeaderView(headerView, null, false);

        if (place == null) {
            // The group metadata is fetched only when nothing was restored. The request is
            // registered as a loader rather than started here.
            ApiRequest request = ApiRequest.Builder.get(ApiQuery.group(itemFilter).signedUrl())
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response, boolean isCache) {
                            // The object is taken from the "place" key, with "event_organizer" as
                            // a fallback. If neither holds an object, the error page is shown and
                            // place stays null.
                            JSONObject contentObject = response.optJSONObject("place");
                            if (contentObject == null) {
                                contentObject = response.optJSONObject("event_organizer");
                            }
                            if (contentObject == null) {
                                showErrorPage();
                            } else {
                                place = new Place2(contentObject);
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
                    })
                    .build();
            clearLoaders();
            addLoader(request);
        } else {
            // Loaders are cleared in both branches, so at most the group request is registered
            // when super.onActivityCreated runs.
            clearLoaders();
        }

        setPageBackgroundColor(this.getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        // With no place parsed, the no-item page replaces the list and no adapter is built.
        if (place == null) {
            showNoItemFound();
            return;
        }

        // The adapter is built over the inherited items list and hasMore flag, so places appended
        // by showItems appear after notifyDataSetChanged. Place clicks and profile clicks both run
        // the clicked place's own action.
        adapter = new PlacesAdapter(getActivity(), items, hasMore, null, new ArrayList<>(),
                new ICLinearLayoutManager.ScrollPosition(),
                new DestinationAdapter2.DestinationListener() {
                    @Override
                    public void onPlaceClicked(Place2 place) {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.handleAction(place.getAction());
                        }
                    }

                    @Override
                    public void onAdClicked(InfoField adField) {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        activity.handleAction(adField);
                    }

                    @Override
                    public void onPlaceProfileClicked(Place2 place) {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.handleAction(place.getAction());
                        }
                    }
                });

        listView.setAdapter(adapter);

        // The list's scroll listener comes from the superclass's inflateContentStub.
        listView.setOnScrollListener(inflateContentStub(7));

        // The header is filled only after the adapter is set; the content is shown last.
        onLoaderFinished();

        showContent();
    }

    @Override
    protected void showItems(JSONObject response, int pageNo) {
        PlacesParser parser = new PlacesParser(response);
        items.addAll(parser.getItems());
        if (items.size() == 0) {
            items.add(null);
        }
    }

    @Override
    protected void updateActionBar() {
        // This only refreshes the list, so it relies on onContentReady having built the adapter.
        adapter.notifyDataSetChanged();
    }

    private void onLoaderFinished() {
        if (place == null) {
            return;
        }
        // set header title
        headerView.getName().setText(place.getName());

        // Description
        if (place.getDescription() == null || place.getDescription().isEmpty()) {
            headerView.getDescription().setVisibility(View.GONE);
            headerView.getBottomBorder().setVisibility(View.GONE);
        } else {
            headerView.getDescription().setText(place.getDescription());
        }


        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The cover is requested on the UI thread through the app-wide Volley ImageLoader. The
            // placeholder picture shows while loading and again if the load fails.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader imageLoader = EVAppController.getInstance().getImageLoader();

                    imageLoader.get(place.getCoverUrl(), ImageLoader
                            .getImageListener(headerView.getImage(), R.drawable.placeholder_picture,
                                    R.drawable.placeholder_picture));
                }
            });
        }


        // The click is bound only after the null check above, so the handler can read place
        // directly.
        bindImageClick();
    }


    /**
     * Opens the cover in the gallery pager as a one-item URL list, titled with the group's name.
     */
    private void bindImageClick() {
        headerView.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // create list of one elem
                ArrayList<String> urls = new ArrayList<>();
                urls.add(place.getCoverUrl());

                Bundle args = new Bundle();
                args.putStringArrayList("gallery_array", urls);
                args.putString("title", place.getName());

                Fragment fragment = new GalleryPagerFragment();
                fragment.setArguments(args);

                EVMainActivity activity = (EVMainActivity) PlaceGroupFragment.this.getActivity();
                if (activity != null) {
                    activity.showFragment(fragment, false);
                }
            }
        });
    }

}
