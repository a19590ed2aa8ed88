/*
 * Lists daily menus and promotions in a grid with sticky headers, appending each page of results
 * as it arrives. onContentReady attaches a DailyMenuAdapter over the shared items list. Clicking
 * an Event runs its action, while promotions ignore clicks.
 */
package ro.dornevik.main.controllers.dailymenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.DailyMenuAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.helpers.parsers.DailyMenuParser;
import ro.dornevik.main.models.api.Event;
import ro.dornevik.main.models.api.Promotion;

public class DailyMenusFragment extends PagedListFragment {
    private StickyGridHeadersGridView gridView;
    private DailyMenuAdapter adapter = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        gridView = (StickyGridHeadersGridView) contentView.findViewById(R.id.dornevik_list_view);
        // Headers span the full width: fragment_daily_menus gives the grid no horizontal padding (stickygridheaders 1.0.1 has no setHeadersIgnorePadding).
        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        // With a missing or empty list the no-item page is shown and the grid gets no adapter.
        if (items == null || items.size() == 0) {
            showNoItemFound();
            return;
        }
        adapter = new DailyMenuAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onLoaderFinished());
        gridView.setOnScrollListener(inflateContentStub(10));
        showContent();
    }

    /**
     * Returns the grid's click listener. Position i indexes straight into items, which assumes the
     * adapter shows items in the same order with no extra rows.
     */
    private AdapterView.OnItemClickListener onLoaderFinished() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (getActivity() == null) return;
                Object object = items.get(i);
                if (object instanceof Promotion) {
                    // promotions are not clickable
                } else if (object instanceof Event) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.handleAction(((Event) object).getAction());
                }
            }
        };
    }

    @Override
    protected void showItems(JSONObject json, int currentPage) {
        // Each page appends and nothing here clears items, so items must already be non-null.
        DailyMenuParser parser = new DailyMenuParser(json);
        items.addAll(parser.getDailyMenus());
    }

    @Override
    protected void updateActionBar() {
        // adapter is null until onContentReady has found items.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_daily_menus;
    }
}
