/*
 * Row holder for a place description, inflated from its own layout with the shared section
 * background; the constructor caches the text view so bindDescription only has to set the string.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceDescriptionViewHolder extends RecyclerView.ViewHolder {

    private ICTextView descriptionText;

    public PlaceDescriptionViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_details_description, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
        descriptionText = (ICTextView) itemView.findViewById(R.id.text);
    }

    /**
     * Overwrites the text on every bind, so a recycled row shows only the current value.
     */
    public void bindDescription(String title) {
        descriptionText.setText(title);
    }
}
