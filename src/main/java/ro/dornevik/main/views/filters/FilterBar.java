/*
 * Drives a top bar made of an order-by button, a filter-by button and rows of chips. The
 * constructor looks up its views inside a given root view and hides the whole bar. If one of the
 * two listeners is null, it also hides that button and the separator. setFilters fills a
 * horizontal RecyclerView with the given filter strings, and setSort shows at most one chip for
 * the active sort. Each falls back to a "no ..." text on null or empty input and does nothing when
 * its listener is null. The bar stays hidden until showTopBar is called.
 */
package ro.dornevik.main.views.filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.FiltersBarAdapter;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.filter.SortOption;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

// bar with a list of the active filters and the active sort option
public class FilterBar {

    /**
     * Starts GONE and is only switched by hideTopBar and showTopBar; setFilters and setSort change
     * the contents but never make the bar visible.
     */
    private RelativeLayout topBarWrapper; // wrapper for the entire view

    private LinearLayout orderByButton;
    private LinearLayout filterByButton;

    private RecyclerView selectedFiltersList;
    private RelativeLayout selectedOrderWrapper;
    private ICTextView noFiltersText;
    private ICTextView noOrderText;

    // null when filtering / sorting is disabled for this bar
    private View.OnClickListener filterListener;
    private View.OnClickListener sortListener;

    private Context context;

    /**
     * rootView must contain every id looked up below; if one is absent, findViewById returns null
     * and the next call on that view throws.
     */
    public FilterBar(View rootView, View.OnClickListener filterListener, View.OnClickListener sortOptionListener) {
        context = rootView.getContext();
        this.filterListener = filterListener;
        this.sortListener = sortOptionListener;

        // At least one listener is required, so at least one button stays visible; with neither,
        // the bar would have nothing to offer.
        if (filterListener == null && sortOptionListener == null) {
            throw new IllegalStateException("FilterBar must have at least sorts or filters");
        }

        // init
        final View separator = rootView.findViewById(R.id.separator);
        orderByButton = (LinearLayout) rootView.findViewById(R.id.order_by_button);
        orderByButton.setOnClickListener(sortOptionListener);

        filterByButton = (LinearLayout) rootView.findViewById(R.id.filter_by_button);
        filterByButton.setOnClickListener(filterListener);

        noOrderText = (ICTextView) rootView.findViewById(R.id.no_order);
        noFiltersText = (ICTextView) rootView.findViewById(R.id.no_filters);
        selectedFiltersList = (RecyclerView) rootView.findViewById(R.id.selected_filters_list);
        selectedOrderWrapper = (RelativeLayout) rootView.findViewById(R.id.selected_order_wrapper);
        topBarWrapper = (RelativeLayout) rootView.findViewById(R.id.top_bar_wrapper);

        // init: hide until needed to be shown
        topBarWrapper.setVisibility(View.GONE);

        // background for top bar
        int backgroundColor = context.getResources().getColor(R.color.ev_filters_bar_background);
        Drawable bottomShadow = DrawableHelper.getBottomShadowBackground(backgroundColor);
        ViewUtils.setBackground(topBarWrapper, bottomShadow);

        // hide either the sort or filter button
        if (filterListener == null) {
            filterByButton.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            // New LayoutParams replace whatever the layout file set for this button, so its XML
            // rules and margins are dropped and it spans the full width on its own.
            orderByButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (sortOptionListener == null) {
            orderByButton.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            filterByButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // public interface

    // add list of filters to show in the bar
    // pass NULL to remove all
    public void setFilters(ArrayList<String> filtersList) {
        // filtering disabled for this bar
        if (filterListener == null) {
            return;
        }

        // An empty list is handled the same as null, so either one clears the chips and shows the
        // "no filters" text instead.
        if (filtersList == null || filtersList.size() == 0) {
            selectedFiltersList.setVisibility(View.GONE);
            noFiltersText.setVisibility(View.VISIBLE);
        } else {
            // A new adapter and layout manager are built on every call, so the list shows exactly
            // the latest filtersList; the filter listener is passed to the adapter as well.
            FiltersBarAdapter adapter = new FiltersBarAdapter(filtersList, context, filterListener);
            // 0: horizontal orientation
            ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, 0, false);
            selectedFiltersList.setLayoutManager(layoutManager);
            selectedFiltersList.setAdapter(adapter);
            selectedFiltersList.setVisibility(View.VISIBLE);
            noFiltersText.setVisibility(View.GONE);
        }
    }

    // set single active order option
    // pass null to reset to none
    public void setSort(SortOption option) {
        if (sortListener == null) {
            // sorting disabled for this bar
            return;
        }

        // A SortOption whose name is null counts as no sort, since its chip would have no text.
        if (option == null || option.getName() == null) {
            noOrderText.setVisibility(View.VISIBLE);
            selectedOrderWrapper.setVisibility(View.GONE);
        } else {
            // Clearing the wrapper first keeps exactly one chip, e.g. two setSort calls in a row
            // show only the second option.
            selectedOrderWrapper.removeAllViews();
            EVFiltersBarListItemView listItemView = new EVFiltersBarListItemView(context);
            listItemView.getLabel().setText(option.getName());
            selectedOrderWrapper.addView(listItemView);

            noOrderText.setVisibility(View.GONE);
            selectedOrderWrapper.setVisibility(View.VISIBLE);
        }
    }

    // hide top bar
    public void hideTopBar() {
        // GONE also gives up the bar's layout space, unlike INVISIBLE.
        topBarWrapper.setVisibility(View.GONE);
    }

    // show top bar
    public void showTopBar() {
        topBarWrapper.setVisibility(View.VISIBLE);
    }
}
