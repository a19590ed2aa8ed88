/*
 * Builds the left menu's container: it inflates the layout holding the expandable menu list, the
 * search input and the search result, hint and empty-state views, and tints the search icon used
 * by the input and the hint. It holds no menu data and handles no events itself; the getters hand
 * each child view to the code that fills the lists and wires up searching. All fields are assigned
 * once in the constructor from the inflated layout.
 */
package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ResourceHelper;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EVLeftMenuV1View extends LinearLayout {

    /**
     * Shows the grouped menu when no search is active.
     */
    private ExpandableListView menuLeftList;
    /**
     * Shows search matches under sticky section headers.
     */
    private StickyListHeadersListView searchResultsList;
    private ICEditText searchInput;
    private ICTextView noSearchResult;
    private ICTextView cancelSearch;
    /**
     * Kept as a plain View, so its layout type can change without touching this class.
     */
    private View emptySearchResults;
    private RelativeLayout searchHintWrapper;

    public EVLeftMenuV1View(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_v1_layout, this);

        menuLeftList = (ExpandableListView) findViewById(R.id.menu_left_list);
        searchResultsList = (StickyListHeadersListView) findViewById(R.id.menu_left_search_results);
        searchInput = (ICEditText) findViewById(R.id.search_input);
        noSearchResult = (ICTextView) findViewById(R.id.no_search_result);
        cancelSearch = (ICTextView) findViewById(R.id.cancel_search);
        emptySearchResults = findViewById(R.id.empty_search_results);
        searchHintWrapper = (RelativeLayout) findViewById(R.id.search_hint_wrapper);

        // The icon id is looked up by its resource name at run time, not through a generated R
        // constant.
        int searchBarIconId = ResourceHelper.getDrawableId("search_bar_icon", context);

        // The tinted icon goes in the start (left) slot at its own intrinsic size; top, right and
        // bottom stay empty.
        searchInput.setCompoundDrawablesWithIntrinsicBounds(
                DrawableTinter.tint(searchBarIconId, getResources().getColor(R.color.ev_menu_v1_section_text_color)),
                null,
                null,
                null);
        ((ICTextView) findViewById(R.id.search_hint)).setCompoundDrawablesWithIntrinsicBounds(
                DrawableTinter.tint(searchBarIconId, getResources().getColor(R.color.ev_menu_v1_section_text_color)),
                null,
                null,
                null);
    }

    /**
     * The getters return the views created in the constructor, so callers act on the live views.
     */
    public ExpandableListView getMenuLeftList() {
        return menuLeftList;
    }

    public StickyListHeadersListView getMenuLeftListSearchResults() {
        return searchResultsList;
    }

    public ICEditText getSearchInput() {
        return searchInput;
    }

    public ICTextView getNoSearchResult() {
        return noSearchResult;
    }

    public RelativeLayout getSearchHintWrapper() {
        return searchHintWrapper;
    }

    public ICTextView getCancelSearch() {
        return cancelSearch;
    }

    public View getEmptySearchResults() {
        return emptySearchResults;
    }
}
