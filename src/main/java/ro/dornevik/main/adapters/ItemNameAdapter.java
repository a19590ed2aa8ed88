/*
 * Builds list rows for location tags that show only the tag's name; the row layout also has an
 * image, which is hidden. Styling is applied once, when a row is inflated. On later calls, the
 * recycled row's holder comes from its tag, and only the text and the attached tag object are
 * refreshed.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.models.LocationTag;
import ro.dornevik.main.toolbox.ICTextView;

public class ItemNameAdapter extends ArrayAdapter<LocationTag> {
    /**
     * This is the same list passed to the ArrayAdapter base, so both read the same elements.
     */
    private ArrayList<LocationTag> items;
    private LayoutInflater inflater;
    private Integer layoutResId;
    private Context context;

    public ItemNameAdapter(Context context, Integer layoutResId, ArrayList<LocationTag> elements) {
        super(context, layoutResId, elements);
        this.items = elements;
        this.layoutResId = layoutResId;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is used only for a newly inflated row; a recycled row replaces it with the
        // one stored in its tag.
        ViewHolder holder = new ViewHolder();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            // Inflated without a parent, so the layout parameters of the layout's own root are not
            // applied.
            convertView = inflater.inflate(layoutResId, null);

            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            // The layout's image is hidden, which leaves a text-only row.
            image.setVisibility(View.GONE);

            holder.nameView = (ICTextView) convertView.findViewById(R.id.name);
            holder.wrapperView = (LinearLayout) convertView.findViewById(R.id.item_wrapper);

            // Background and text colours are set here once and kept through recycling.
            holder.wrapperView.setBackgroundColor(holder.wrapperView.getResources().getColor(R.color.ev_filter_popup_page_background));
            holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.ev_filter_popup_item_name_icon_color));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text is set only when the tag and its name are non-null.
        if (items.get(position) != null && items.get(position).getName() != null) {

            if (holder != null) {

                String str_name = items.get(position).getName();

                holder.nameView.setText(str_name);
                // The tag object is attached to the text view, so code holding that view can get
                // the tag back.
                holder.nameView.setTag(items.get(position));
            }
        }

        return convertView;
    }

    static class ViewHolder {
        public ICTextView nameView;
        public LinearLayout wrapperView;
    }
}
