// Stand-in for FlexibleAdapter on the support library's RecyclerView: a list of items, each making and
// binding its own view holder; an item's layout is its view type.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public class FlexibleAdapter<T extends AbstractFlexibleItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();

    public FlexibleAdapter(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Replaces the items and redraws the list. */
    public void updateDataSet(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Whether changes of the items animate; this stand-in redraws the whole list either way. */
    public void d(boolean animate) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : items) {
            if (item.getLayoutRes() == viewType) {
                return item.a(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("no item has the layout " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).a(this, holder, position, Collections.emptyList());
    }
}
