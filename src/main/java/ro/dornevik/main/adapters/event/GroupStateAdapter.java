/*
 * Lays out a list two items per row and hands each pair to EventGroupRowFactory. The constructor
 * pads an odd-sized caller list with a trailing null, so every row has a partner. A null or empty
 * list shows one row instead: an empty placeholder when the flag is set, a loading row otherwise.
 * A first row whose first element is null shows a no-item row.
 */
package ro.dornevik.main.adapters.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.addevent.EventGroupRowFactory;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class GroupStateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    private EventGroupRowFactory rowRenderer;
    private Boolean emptyFlag;

    /**
     * Pads the caller's own list in place. Example: 3 items become 4, which makes 2 rows. A list
     * holding a single null is not padded. err must be non-null whenever the list is null or
     * empty, because getItemViewType unboxes it.
     */
    public GroupStateAdapter(Activity activity, ArrayList<Object> items, Boolean err) {
        this.items = items;
        this.context = activity.getApplicationContext();
        this.emptyFlag = err;
        rowRenderer = new EventGroupRowFactory(activity, this.context);
        int size = 0;
        if(this.items!=null) {
            size = this.items.size();
        }

        if(size>1||(size==1&&this.items.get(0)!=null)) { // check if there are any items
            if(size%2 != 0) { // check if there is a pair for the last element;
                this.items.add(null); // if not we add a dummy object to keep the counts ok
            }
        }
    }

    @Override
    public int getCount() {
        // A null or empty list still yields one row, used for the placeholder or loading view.
        if(this.items == null || this.items.size() == 0)
            return 1;

        int size = this.items.size();

        // Rounds up. 4 entries make 2 rows, 5 make 3.
        if(size % 2 == 0) size = size / 2;
        else size = (size + 1) / 2;


        return size;
    }

    @Override
    public Object getItem(int position) {
        if(this.items == null) return null;

        // Returns the first element of the row's pair, at index position * 2.
        return this.items.get(position*2);
    }

    @Override
    public long getItemId(int position) {
        if(this.items == null) return 0;

        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(this.items == null || this.items.size()==0)
            if (this.emptyFlag) {
                return 2; // empty place holder;
            }
            else {
                return 3; // Loading;
            }

        // Only the first row can be a no-item row, for example when the list is a single null.
        if(getItem(position) == null && position == 0)
            return 1;
        else
            return 0;

    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case 1: // no item
                if(convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(R.layout.fragment_event_group_no_item_found_list_item, parent, false);

                    ICTextView mainTextView = (ICTextView)convertView.findViewById(R.id.text);
                    int bgColor = convertView.getResources().getColor(R.color.ev_events_item_bg);
                    int borderColor = convertView.getResources().getColor(R.color.ev_events_item_border);
                    // The bordered background is built once at inflation, and recycled rows keep
                    // it.
                    ViewUtils.setBackground(mainTextView, DrawableHelper.getLeftRightBottomBorderBackground(bgColor, borderColor));
                }
                break;

            case 2: // no places placeholder
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With no parent passed to inflate, the layout attributes on the inflated root
                    // are not applied.
                    convertView = inflater.inflate(R.layout.fragment_event_group_empty_placeholder_list_item, null);
                }
                break;

            case 3: // loading
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.fragment_event_group_list_loading, null);
                    View mainLayout = convertView.findViewById(R.id.background);
                    int bgColor = convertView.getResources().getColor(R.color.ev_events_item_bg);
                    int borderColor = convertView.getResources().getColor(R.color.ev_events_item_border);
                    ViewUtils.setBackground((RelativeLayout) mainLayout, DrawableHelper.getLeftRightBottomBorderBackground(bgColor, borderColor));
                    ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                    int progressBarColor = context.getResources().getColor(R.color.primary_color);
                    // Tints the indeterminate spinner with the primary color.
                    progressBar.getIndeterminateDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_ATOP);
                }
                break;

            default:
                // Tells the row factory whether this is the final row. The factory also gets the
                // whole list and the row index to find the pair.
                boolean isLast = position == getCount() - 1;

                convertView = rowRenderer.buildRow(convertView, position, isLast, this.items);

                break;
        }

        return convertView;
    }
}
