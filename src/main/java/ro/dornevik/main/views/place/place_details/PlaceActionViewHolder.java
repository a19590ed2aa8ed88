/*
 * Inflates a one-row action section with the shared place section background, then binds it to the
 * first contact group of a list and forwards taps on its text to the details listener.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.ContactGroup;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceActionViewHolder extends RecyclerView.ViewHolder {

    private ICTextView actionText;

    public PlaceActionViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_default_actions, parent, false));
        actionText = (ICTextView) itemView.findViewById(R.id.text);

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
    }

    /**
     * Only the first group is used: its name becomes the label, and the same group goes to
     * onMediaSelected on tap. The list must hold at least one element, or get(0) throws
     * IndexOutOfBoundsException.
     */
    public void bindActions(final ArrayList<ContactGroup> actions, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        actionText.setText(actions.get(0).getName());

        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMediaSelected(actions.get(0));
            }
        });
    }
}
