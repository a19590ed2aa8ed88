/*
 * Shows FilterGroup entries in a popup list, inflating the layout id given to the constructor and
 * filling each row with the group's name and a tinted icon. getView recycles rows through a
 * ViewHolder stored as the view's tag, and it clears any row whose group lacks a key or an image
 * URL.
 */
package ro.dornevik.main.adapters2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.filter.FilterGroup;
import ro.dornevik.main.toolbox.ICTextView;

public class PopupItemAdapter extends ArrayAdapter<FilterGroup> {
    private LayoutInflater inflater;
    private ArrayList<FilterGroup> items;
    private Context context;
    private Integer layoutId;

    public PopupItemAdapter(Context context, Integer layoutId, ArrayList<FilterGroup> objects) {
        super(context, layoutId, objects);
        this.items = objects;
        this.layoutId = layoutId;
        this.context = context;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        // This fresh holder is kept only for a newly inflated row; a recycled row swaps in the
        // holder saved in its tag.
        ViewHolder viewHolder = new ViewHolder();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (vi == null) {
            // Inflated without a parent. The background and name colours are set only here,
            // because every recycled row already carries them.
            vi = inflater.inflate(layoutId, null);
            viewHolder.name = (ICTextView) vi.findViewById(R.id.name);
            viewHolder.image = (SimpleDraweeView) vi.findViewById(R.id.image);
            viewHolder.wrapper = (LinearLayout) vi.findViewById(R.id.item_wrapper);
            viewHolder.wrapper.setBackgroundColor(viewHolder.wrapper.getResources().getColor(R.color.ev_filter_popup_page_background));
            viewHolder.name.setTextColor(viewHolder.name.getResources().getColor(R.color.ev_filter_popup_item_name_icon_color));
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // A row is filled only when the group has both a key and an image URL. Otherwise the else
        // branch clears the text, the tag and the image, so a recycled row does not keep showing
        // the previous group.
        FilterGroup currentFilter = items.get(position);

        // Applying name and tinted icon.
        if (currentFilter.getKey() != null && currentFilter.getImageUrl() != null && viewHolder != null) {
            viewHolder.name.setText(currentFilter.getName());
            viewHolder.name.setTag(currentFilter.getName());
            // SRC_ATOP paints the name colour over the icon's opaque pixels, so the icon takes the
            // text colour whatever colours the image has.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(viewHolder.name.getResources().getColor(R.color.ev_filter_popup_item_name_icon_color), PorterDuff.Mode.SRC_ATOP);
            viewHolder.image.getHierarchy().setActualImageColorFilter(colorFilter);
            Uri uri = Uri.parse(currentFilter.getImageUrl());
            viewHolder.image.setImageURI(uri);
        } else if (viewHolder != null) {
            viewHolder.name.setText("");
            viewHolder.name.setTag(null);
            viewHolder.image.setImageURI((Uri) null);
        }

        return vi;
    }

    /**
     * Holds the looked-up views of one row and is stored as that row's tag.
     */
    static class ViewHolder {
        public ICTextView name;
        public SimpleDraweeView image;
        public LinearLayout wrapper;
    }
}
