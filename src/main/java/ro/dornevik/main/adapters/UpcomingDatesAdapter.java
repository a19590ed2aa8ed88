/*
 * Lists upcoming dates in a dialog, one row per TagSelection: a day from its key, a month name
 * from its label, and its sorted hours stacked on separate lines. Rows are recycled through a
 * holder kept in the view's tag, and a bottom border separates the rows but is hidden after the
 * last one.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.TagSelection;
import ro.dornevik.main.toolbox.ICTextView;

public class UpcomingDatesAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<TagSelection> dates;

    /**
     * Caches the four child views so a recycled row skips findViewById.
     */
    static class DateViewHolder {
        private ICTextView startDay;
        private ICTextView startMonth;
        private ICTextView allHours;
        private View bottomBorder;

        private DateViewHolder(View convertView) {
            bottomBorder = convertView.findViewById(R.id.bottom_border);
            startDay = (ICTextView) convertView.findViewById(R.id.start_at_day);
            startMonth = (ICTextView) convertView.findViewById(R.id.start_at_month);
            allHours = (ICTextView) convertView.findViewById(R.id.all_hours);
        }
    }

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    public UpcomingDatesAdapter(Context context, ArrayList<TagSelection> dates) {
        this.dates = dates;
        this.context = context;

    }

    @Override
    public int getCount() {

        // A null list is treated as empty.
        return dates == null ? 0 : dates.size();
    }

    public TagSelection getDate(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DateViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only for a new row; later calls reuse convertView and the holder stored in
            // it.
            view = vi.inflate(R.layout.dialog_upcoming_dates_list_item, null);

            holder = new DateViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DateViewHolder) view.getTag();
        }

        TagSelection currentDate = dates.get(position);
        holder.startDay.setText(currentDate.getKey());
        String monthReceived = currentDate.getLabel();
        // Capitalises only the first letter, so "march" becomes "March". The label must be
        // non-empty, since charAt(0) throws otherwise.
        String monthToShow = Character.toUpperCase(monthReceived.charAt(0)) + monthReceived.substring(1);
        holder.startMonth.setText(monthToShow);

        StringBuilder allHours = new StringBuilder("");

        // Each hour is followed by the platform line separator, so the text also ends with one:
        // three hours give three lines plus a trailing break.
        for (String currentHour : currentDate.getSortedItems()) {
            allHours.append(currentHour);
            allHours.append(System.getProperty("line.separator"));
        }
        holder.allHours.setText(allHours.toString());

        // With 3 dates, rows 0 and 1 show the border and row 2 hides it; GONE also removes the
        // space it took.
        holder.bottomBorder.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);

        return view;
    }
}
