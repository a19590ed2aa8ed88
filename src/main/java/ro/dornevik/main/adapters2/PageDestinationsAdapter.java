/*
 * Lists Place2 entries as image-and-name rows, followed by one loading row while the shared
 * loadingMore flag is set. getCount adds that row, getItemViewType tells it apart from places, and
 * getView either binds an ItemHolder or reuses an EVLoadingListItem.
 */
package ro.dornevik.main.adapters2;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVLoadingListItem;

public class PageDestinationsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    private AtomicBoolean loadingMore;

    public PageDestinationsAdapter(Context context, ArrayList<Object> secondaryItems, AtomicBoolean loadingMore) {
        this.context = context;
        // The list is held by reference, so entries the caller appends show up on the next count.
        this.items = secondaryItems;
        this.loadingMore = loadingMore;
    }

    @Override
    public View getView(int p, View v, ViewGroup vg) {
        int type = getItemViewType(p);
        switch (type) {
            case 0:
                ItemHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.fragment_page_destinations_list_item, vg, false);
                    holder = new ItemHolder(v);
                    v.setTag(holder);
                } else
                    holder = (ItemHolder) v.getTag();
                holder.bind((Place2) items.get(p));
                break;
            case 1:
                v = v == null ? new EVLoadingListItem(context) : (EVLoadingListItem) v;
                break;
        }
        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int p) {
        // Positions past the list and null entries get the loading type; type 0 entries are cast
        // to Place2 in getView.
        return p < items.size() && getItem(p) != null ? 0 : 1;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        // Example: 10 places while loading more gives 11 rows, and position 10 is the loader.
        return items.size() + (loadingMore.get() ? 1 : 0);
    }

    @Override
    public long getItemId(int p) {
        if (items == null) {
            return 0;
        }

        return p;
    }

    @Override
    public Object getItem(int p) {
        if (items == null) {
            return null;
        }

        return p < items.size() ? items.get(p) : null;
    }

    /**
     * Caches the image and name views of an inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    private static class ItemHolder {
        private ICSimpleDraweeView image;
        private ICTextView name;

        private ItemHolder(View v) {
            image = (ICSimpleDraweeView) v.findViewById(R.id.image);
            name = (ICTextView) v.findViewById(R.id.name);
        }

        private void bind(Place2 item) {
            image.setImageURI(Uri.parse(item.getCoverUrl()));
            name.setText(item.getName());
        }
    }
}
