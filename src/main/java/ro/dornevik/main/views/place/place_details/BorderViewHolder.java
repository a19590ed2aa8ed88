/*
 * Holds an inflated border layout as a list row. It has no data to bind, so the constructor is its
 * only logic.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

public class BorderViewHolder extends RecyclerView.ViewHolder {
    public BorderViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_border, parent, false));
    }
}
