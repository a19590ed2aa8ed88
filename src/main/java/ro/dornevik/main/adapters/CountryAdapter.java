/*
 * Supplies rows for a list or spinner of country filter options held in a caller-owned list. Each
 * row shows the option's value, a flag drawable found by name from its label, and a text color
 * that marks whether the option is enabled. The option itself is stored as the row view's tag, so
 * click handlers can read it back from the view.
 */
package ro.dornevik.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.helpers.ResourceHelper;
import ro.dornevik.main.models.FilterOption;

public class CountryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<FilterOption> countries;
    private LayoutInflater inflater;
    private int layoutResId;

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    public CountryAdapter(Activity activity, int layoutResourceId,
                          ArrayList<FilterOption> countries) {
        this.activity = activity;
        // The inflater is taken once from the activity and reused for every new row.
        inflater = activity.getLayoutInflater();
        layoutResId = layoutResourceId;
        this.countries = countries;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; a recycled row is reused, and every field below is reset so
        // values from another country never remain.
        if (convertView == null)
            convertView = inflater.inflate(layoutResId, parent, false);

        TextView title = (TextView) convertView.findViewById(R.id.text);
        // Enabled options get the app's primary color, and disabled ones get plain black.
        title.setTextColor(activity.getResources().getColor(getCountry(position).getEnabled() ?
                R.color.primary_color : android.R.color.black));
        title.setText(getCountry(position).getValue());
        // The flag is found by resource name: a label "xx" looks up "flag_icon_xx", which is drawn
        // to the left of the text.
        title.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawable("flag_icon_" + getCountry(position).getLabel(), activity),
                null, null, null);

        convertView.setTag(getCountry(position));

        return convertView;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    public FilterOption getCountry(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are offset by one, so position 0 reports id 1 and no row reports 0.
        return position + 1;
    }
}
