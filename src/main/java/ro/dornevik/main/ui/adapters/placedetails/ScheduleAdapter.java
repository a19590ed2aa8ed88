/*
 * Lists opening hours in a ListView with one row per OpeningHours entry. getItem and getView both
 * look the entry up through getSchedule by list index. A recycled view is cast back to the row
 * type and bound again with the entry for its new position.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ro.dornevik.main.models.api.OpeningHours;
import ro.dornevik.main.views.place.EVPlaceSchedulePopupListItem;

public class ScheduleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OpeningHours> items;

    public ScheduleAdapter(Context context, ArrayList<OpeningHours> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSchedule(position);
    }

    public OpeningHours getSchedule(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EVPlaceSchedulePopupListItem item;
        if (convertView == null) {
            item = new EVPlaceSchedulePopupListItem(context);
        } else {
            item = (EVPlaceSchedulePopupListItem) convertView;
        }

        // Binding runs for new and recycled rows alike, so a reused row never shows the hours of
        // its previous position.
        item.bind(getSchedule(position));
        return item;
    }
}
