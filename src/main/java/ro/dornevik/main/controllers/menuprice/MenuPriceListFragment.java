/*
 * Loads a place's menu or price list through one authenticated API request and shows it once the
 * content is ready. The request's callback stores the parsed Menu2 and the response's place
 * object, and onContentReady reads both: it either shows the no-items page or fills the action
 * bar's logo and binds a MenuPriceListAdapter built over the same Menu2. Search works on that
 * shared Menu2, since the text watcher calls its search and asks the adapter to redraw. The
 * watcher does nothing until both the menu and the adapter exist.
 */
package ro.dornevik.main.controllers.menuprice;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.adapters2.MenuPriceListAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.listing.Menu2;
import ro.dornevik.main.views.place.menu_price_list.EVPlaceMenuPriceListActionBarView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A place's menu (PLACE_MENU, menus/{id}.json) or price list (PLACE_PRICE_LIST,
 * price_lists/{id}.json), item_id being the place's id: the items grouped under sticky category
 * headers. The action bar shows the place's logo and name; its search icon turns it into a search
 * field that narrows the list to the items whose name, description or category holds the text.
 */
public class MenuPriceListFragment extends BaseContentFragment {

    /**
     * Null until a response arrives; the adapter is built over this same object, so search results
     * show through it.
     */
    private Menu2 menu;
    private JSONObject place;
    /**
     * Stays null when the menu has no items, since onContentReady returns before creating it.
     */
    private MenuPriceListAdapter adapter;
    private StickyListHeadersListView listView;
    private EVPlaceMenuPriceListActionBarView actionBarView;
    /**
     * True while the action bar shows the search field, and flipped after each tap on its right
     * icon.
     */
    private boolean searchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarView = new EVPlaceMenuPriceListActionBarView(getContext());
        actionBarView.getTitleTextView().setText(getTitleFromArguments());
        actionBarView.showTitleMode();
        actionBarView.getRightSideIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchMode) {
                    // Closing the search clears it, which shows every item again.
                    actionBarView.getEditText().setText("");
                    KeyboardUtils.hideKeyboard(getContext(), actionBarView.getEditText());
                    actionBarView.showTitleMode();
                } else {
                    actionBarView.showSearchMode();
                    // Focus moves to the field so typed text goes there.
                    actionBarView.getEditText().requestFocus();
                }
                // Flipped last, so the branch above read the state from before the tap.
                searchMode = !searchMode;
            }
        });
        actionBarView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the content is shown, or when the menu is empty, changes
                // nothing.
                if (menu != null && adapter != null) {
                    menu.search(s.toString());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        setCustomTitleView(actionBarView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (StickyListHeadersListView) contentView.findViewById(R.id.menu_list_view);
        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        // The query is built from the inherited contentType, itemFilter and itemId, and is sent as
        // a signed, authenticated GET.
        ApiRequest request = ApiRequest.Builder.get(new ApiQuery(contentType, itemFilter, itemId).signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response, boolean isEmpty) {
                        // A missing or non-object place leaves place null, which later hides the
                        // logo.
                        menu = new Menu2(response);
                        place = response.optJSONObject("place");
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
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        // A null menu means no response was stored; both that case and an empty item list show the
        // no-items page and leave the adapter unset.
        if (menu == null || menu.getMenuItems().isEmpty()) {
            showNoItemFound();
            return;
        }
        // optString gives an empty string for a missing key, so a place without logo_url also
        // hides the icon.
        if (place == null || place.optString("logo_url").isEmpty()) {
            actionBarView.getPlaceIcon().setVisibility(View.GONE);
        } else {
            actionBarView.getPlaceIcon().setImageURI(Uri.parse(place.optString("logo_url")));
        }
        adapter = new MenuPriceListAdapter(getActivity(), menu);
        listView.setAdapter(adapter);
        showContent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_place_menu_price_list;
    }
}
