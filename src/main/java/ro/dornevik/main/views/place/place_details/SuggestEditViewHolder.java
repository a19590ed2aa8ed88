/*
 * Builds the fixed "suggest edit" row of the place details list: a section background and a grey
 * right arrow tinted to the section arrow colour. There is no bind, so the row's content never
 * changes after construction. Callers fetch the wrapper through getWrapper to attach behaviour.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;

public class SuggestEditViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout wrapper;

    public SuggestEditViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_suggest_edit, parent, false));
        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(context));

        wrapper = (RelativeLayout) itemView.findViewById(R.id.wrapper);

        ImageView arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
        arrowRight.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.right_arrow_gray, context.getResources().getColor(R.color.ev_place_section_arrow)));
    }

    /**
     * Returns the layout found at construction, the same instance on every call.
     */
    public RelativeLayout getWrapper() {
        return wrapper;
    }
}
