/*
 * Shows filter labels in a RecyclerView. One click listener is shared by every item and attached
 * when each holder is created, so binding only updates the label text.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.views.filters.EVFiltersBarListItemView;

public class FiltersBarAdapter extends RecyclerView.Adapter<FiltersBarAdapter.FilterViewHolder> {
    private Context context;
    private ArrayList<String> items;
    /**
     * Receives the clicked item view, not a position, so the caller has to tell filters apart
     * using the view itself.
     */
    private View.OnClickListener listener;

    public FiltersBarAdapter(ArrayList<String> items, Context context, View.OnClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVFiltersBarListItemView itemView = new EVFiltersBarListItemView(this.context);
        FilterViewHolder holder = new FilterViewHolder(itemView, this.listener);

        return holder;
    }

    @Override
    public void onBindViewHolder(FiltersBarAdapter.FilterViewHolder holder, int position) {
        // Only the label changes on bind; the click listener stays the one set at creation.
        holder.filterView.getLabel().setText(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public EVFiltersBarListItemView filterView;

        public FilterViewHolder(EVFiltersBarListItemView itemView, View.OnClickListener listener) {
            super(itemView);
            this.filterView = itemView;
            // Set once per holder, since the same listener serves every position.
            this.filterView.setOnClickListener(listener);
        }
    }
}
