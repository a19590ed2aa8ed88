/*
 * Produces an empty spacer row with the section background, whose height is set from outside
 * through setHeight.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;

public class VerticalSpacingViewHolder extends RecyclerView.ViewHolder {

    public VerticalSpacingViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_section_vertical_spacing, parent, false));
        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
    }

    /**
     * The height goes straight into the layout params, so it is in pixels, and the width matches
     * the parent. The new params replace any set before.
     */
    public void setHeight(int height) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        itemView.setLayoutParams(lp);
    }
}
