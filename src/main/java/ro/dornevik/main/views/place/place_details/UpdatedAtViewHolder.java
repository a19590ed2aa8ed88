/*
 * Shows when a place was last updated, as one line of text on a section background. bind builds
 * the line from the hint resource followed by the weekday, the short month, the day without a
 * leading zero and the year, in that order.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.toolbox.ICTextView;

public class UpdatedAtViewHolder extends RecyclerView.ViewHolder {

    private ICTextView text;

    public UpdatedAtViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_updated_at, parent, false));
        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(context));

        text = (ICTextView) itemView.findViewById(R.id.text);
    }

    public void bind(SmartDate date) {
        // The hint is joined directly to the weekday with no separator, so any space between them
        // has to be part of the string resource.
        String txt = itemView.getResources().getString(R.string.place_updated_at_hint) +
                date.formatWeekday() +
                ", " +
                date.formatMonthShort() +
                " " +
                date.formatDayNoLeadingZero() +
                ", " +
                date.formatYear();
        text.setText(txt);
    }
}
