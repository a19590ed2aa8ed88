/*
 * Binds a list of notifications into a RecyclerView with a single view holder type, styling every
 * row with the one style given at construction. The framework callbacks delegate to public
 * createItemView and bindItemView helpers, which do the actual work.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.models.api.Notification;
import ro.dornevik.main.views.detail.DetailItemView;

public class DetailItemAdapter extends RecyclerView.Adapter {

    private ArrayList<Notification> items;
    private DetailItemView.DetailItemStyle style;
    private Context context;

    public DetailItemAdapter(Context context, ArrayList<Notification> items, DetailItemView.DetailItemStyle style) {
        this.context = context;
        this.items = items;
        this.style = style;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemView is the only source of holders for this adapter.
        bindItemView((DetailItemView) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public DetailItemView createItemView(ViewGroup parent, int viewType) {
        return new DetailItemView(LayoutInflater.from(context), parent);
    }


    public void bindItemView(DetailItemView item, int position) {
        // bind item data to view
        item.bind(items.get(position), style);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so any recycled holder can be bound to any position.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
