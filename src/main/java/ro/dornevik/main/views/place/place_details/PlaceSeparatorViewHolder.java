/*
 * Row holder with no bind method: it only inflates the separator layout without attaching it to
 * the parent, leaving attachment to the RecyclerView.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

public class PlaceSeparatorViewHolder extends RecyclerView.ViewHolder {

    public PlaceSeparatorViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_separator, parent, false));
    }
}
