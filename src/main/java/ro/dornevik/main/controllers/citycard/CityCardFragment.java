/*
 * Shows a city card with a call-to-action banner and a list of places filtered by the selected
 * profile type, loaded page by page. On first creation it queues one request for the card, and a
 * card restored from saved state skips that request. onContentReady builds the adapter around the
 * shared items list and the shared selectedProfileType counter. onLoaderFinished then fetches page
 * 1 of places for that type, and showItems fills items before updateActionBar tells the adapter.
 * Picking another type through the adapter resets paging and repeats that fetch.
 */
package ro.dornevik.main.controllers.citycard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.profile.ProfilesAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Listing;
import ro.dornevik.main.models.api.NamedScope;
import ro.dornevik.main.toolbox.ICTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityCardFragment  extends PagedListFragment {

    /**
     * Parsed from the first response or restored from saved state; while it is null,
     * onContentReady shows the no-item page instead of building the list.
     */
    private Listing cityCard;
    private RelativeLayout callToActionWrapper;
    private ICTextView callToActionButton;
    private ICTextView callToActionText;
    private StickyListHeadersListView listView;

    /**
     * Created only in onContentReady; updateActionBar uses it without a null check, so nothing may
     * call updateActionBar before the adapter exists.
     */
    private ProfilesAdapter adapter = null;
    /**
     * Index into cityCard.getProfileTypes(), starting at the first type (0). The adapter receives
     * this same instance, so a set() made in onItemClick is visible to it without passing a new
     * value.
     */
    private AtomicInteger selectedProfileType = new AtomicInteger(0);

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving both the card and the index lets onCreate restore them, so onActivityCreated can
        // skip the card request and keep the chosen type.
        savedInstanceState.putSerializable("city_card", cityCard);
        savedInstanceState.putInt("selected_profile_type", selectedProfileType.get());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cityCard = (Listing) savedInstanceState.getSerializable("city_card");
            selectedProfileType.set(savedInstanceState.getInt("selected_profile_type"));
        }
        setShowNoItemFound(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paging starts at zero here; onLoaderFinished moves currentPage to 1 when it issues the
        // first places request.
        this.currentPage = 0;
        this.totalPages = 0;

        callToActionWrapper = (RelativeLayout) contentView.findViewById(R.id.call_to_action_wrapper);
        callToActionButton = (ICTextView) contentView.findViewById(R.id.call_to_action_button);
        callToActionText = (ICTextView) contentView.findViewById(R.id.call_to_action_text);
        listView = (StickyListHeadersListView) contentView.findViewById(R.id.header_grid_view);
        // The list is made non-focusable and non-clickable, and the fragment sets no item click
        // listener on it; clicks reach the fragment only through the ProfileListener passed to the
        // adapter.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);

        // Only a missing card needs a request; a restored card goes straight to the content step.
        if (cityCard == null) {
            ApiRequest request = ApiRequest.Builder.get(new ApiQuery(ResourceTypes.ResourceType.CITY_CARD, itemFilter, itemId).signedUrl()).authenticate().setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(JSONObject response, boolean fromCache) {
                    JSONObject cityCardJson = response.optJSONObject("city_card");
                    // A cached response is treated like a missing one: only a fresh network
                    // response that contains a city_card object sets the card, and every other
                    // case shows the no-item page.
                    if (!fromCache && cityCardJson != null) {
                        cityCard = new Listing(cityCardJson);
                    } else {
                        showNoItemFound();
                    }
                }

                @Override
                public void onError(String message) {
                    showErrorPage();
                }

                @Override
                public void onNetworkFailure() {
                    showNoInternetPage();
                }
            }).build();
            // Clearing before adding leaves this request as the only queued loader; the restored
            // branch clears too, so no earlier loader runs again.
            clearLoaders();
            addLoader(request);
        } else {
            clearLoaders();
        }

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        // The card is still null here if its request failed or answered from cache.
        if (cityCard == null) {
            showNoItemFound();
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        // The activity can be gone or finishing by the time content is ready, and the adapter
        // needs a live context, so the rest is skipped then.
        final Activity context = getActivity();
        if (context == null || context.isFinishing()) {
            return;
        }

        adapter = new ProfilesAdapter(
                context,
                items,
                cityCard,
                selectedProfileType,
                new ProfilesAdapter.ProfileListener() {
                    @Override
                    public void onProfileClick(Place2 place) {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.handleAction(place.getAction());
                    }

                    @Override
                    public void onItemClick(int profilesCount, NamedScope namedScope) {
                        // Choosing another type restarts paging: currentPage 1 makes showItems
                        // replace items instead of appending, and totalPages 0 drops the old count
                        // until the new response arrives.
                        currentPage = 1;
                        totalPages = 0;

                        selectedProfileType.set(profilesCount);
                        adapter.notifyDataSetChanged();
                        onLoaderFinished();
                        // Scrolls to the position just past the card's sections, e.g. with 3
                        // sections to position 4.
                        listView.smoothScrollToPosition(cityCard.getSections().size() + 1);

                    }
                }
        );
        listView.setAdapter(adapter);
        listView.setOnScrollListener(inflateContentStub(7));

        // An empty items list means no places have been fetched yet, so page 1 is requested; when
        // items already holds entries, they are shown and the adapter is refreshed.
        if (items.size() == 0) {
            onLoaderFinished();
        } else {
            showContent();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateActionBar();
                }
            });
        }
        // cityCard is non-null here because of the early return at the top.
        bindCallToAction();
    }

    private void bindCallToAction(){
        // Without a call to action the banner is hidden; otherwise its label, description and
        // click action all come from the same object.
        if (cityCard.getCallToAction() == null) {
            callToActionWrapper.setVisibility(View.GONE);
        } else {
            callToActionButton.setText(cityCard.getCallToAction().getLabel());
            callToActionText.setText(cityCard.getCallToAction().getDescription());
            callToActionWrapper.setVisibility(View.VISIBLE);
            callToActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.handleAction(cityCard.getCallToAction());
                }
            });
        }
    }

    /**
     * Builds a PLACES query filtered by the selected profile type's scope and requests page 1. The
     * index must be below the number of profile types, or get() throws.
     */
    private void onLoaderFinished() {
        listUrl = new ApiQuery(ResourceTypes.ResourceType.PLACES, null, null);
        listUrl.parseFilters(cityCard.getProfileTypes().get(selectedProfileType.get()).getScope());
        currentPage = 1;
        listUrl.setPageNr(currentPage);
        ApiRequest request = ApiRequest.Builder.get(listUrl.signedUrl()).authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(final JSONObject response, boolean fromCache) {
                showContent();
                // optInt gives 0 when total_pages is missing.
                totalPages = response.optInt("total_pages");

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list's items change on the UI thread, right before it is told.
                            showItems(response, currentPage);
                            updateActionBar();
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On error showItems gets an empty JSON object; because currentPage is
                            // 1, the previous items are cleared before the adapter is refreshed.
                            showItems(new JSONObject(), currentPage);
                            updateActionBar();
                        }
                    });
                }

                totalPages = 0;
            }

            @Override
            public void onNetworkFailure() {
                showNoInternetPage();
            }
        }).build();
        request.start();
    }

    @Override
    protected void showItems(JSONObject json, int currentPage) {
        // Only page 1 replaces the list; any later page appends to it.
        if (currentPage == 1) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
        }
        PlacesParser parser = new PlacesParser(json);
        items.addAll(parser.getItems());
    }

    @Override
    protected void updateActionBar() {
        // Called after showItems has changed items on the UI thread, so the adapter redraws from
        // the current list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isNoItemFoundEnabled() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_city_card;
    }
}
