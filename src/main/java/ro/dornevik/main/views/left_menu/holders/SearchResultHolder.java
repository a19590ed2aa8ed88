/*
 * Caches the image, name and type views of one search-result row so a list adapter can fill them
 * later without looking them up again. It also paints the row's wrapper background and both text
 * colors from the menu color resources, once, when the holder is built; the getters then return
 * the cached views.
 */
package ro.dornevik.main.views.left_menu.holders;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class SearchResultHolder {
    private SimpleDraweeView image;
    private ICTextView name;
    private ICTextView type;

    public SearchResultHolder(View v) {
        image = (SimpleDraweeView) v.findViewById(R.id.search_left_image);
        name = (ICTextView) v.findViewById(R.id.search_result_name);
        type = (ICTextView) v.findViewById(R.id.search_result_type);

        // The wrapper is only styled here and not kept, so a later change to the row background
        // has to find it again.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.search_item_wrapper);
        layout.setBackgroundColor(v.getResources().getColor(R.color.ev_menu_v1_item));
        name.setTextColor(v.getResources().getColor(R.color.ev_menu_v1_item_text_color));
        type.setTextColor(v.getResources().getColor(R.color.ev_menu_v1_item_text_color));
    }

    public SimpleDraweeView getImage() {
        return image;
    }

    public ICTextView getName() {
        return name;
    }

    public ICTextView getType() {
        return type;
    }
}
