/*
 * Feeds a RecyclerView with a fixed run of 24 month entries, counted from the moment the adapter
 * is built, and draws each one through a data-bound list item. Every row gets the same
 * OnMonthSelectedListener and its own position. A row is marked selected when it matches the
 * stored selected month. setSelectedMonth only replaces that stored value, so rows already on
 * screen keep their old state until they are bound again.
 */
package ro.dornevik.main.adapters.event;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ro.dornevik.main.databinding.EventsDateBarListItemBinding;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.toolbox.BindingViewHolder;

public class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnMonthSelectedListener listener;
    /**
     * Filled once in the constructor and never changed afterwards, so the dates stay tied to the
     * time the adapter was created.
     */
    private ArrayList<SmartDate> months = new ArrayList<>();
    private SmartDate selectedMonth;

    private Context context;

    public MonthAdapter(Context context, OnMonthSelectedListener listener, SmartDate selectedMonth) {
        this.context = context;
        this.listener = listener;
        this.selectedMonth = selectedMonth;
        // Each pass starts from the current time and adds i months, so entry 0 is now and entry 12
        // falls on the same day a year later; Calendar clamps the day when a month is shorter, so
        // 31 January plus one month gives the last day of February.
        for (int i = 0; i < 24; i++) {
            GregorianCalendar date = new GregorianCalendar();
            date.add(Calendar.MONTH, i);
            months.add(new SmartDate(date.getTime()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        EventsDateBarListItemBinding binding = EventsDateBarListItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new BindingViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BindingViewHolder) {
            ViewDataBinding binder = ((BindingViewHolder) holder).getBinding();
            if (binder instanceof EventsDateBarListItemBinding) {
                SmartDate month = months.get(position);
                // A null selection leaves every row unselected; otherwise the match is decided by
                // SmartDate.isSameDate.
                boolean selected = selectedMonth != null && selectedMonth.isSameDate(month);
                ((EventsDateBarListItemBinding) binder).setDateItem(month);
                ((EventsDateBarListItemBinding) binder).setListener(listener);
                ((EventsDateBarListItemBinding) binder).setPosition(position);
                ((EventsDateBarListItemBinding) binder).setSelected(selected);
                // Applies the new values at once instead of on the next frame, so a recycled row
                // does not briefly show its previous month.
                binder.executePendingBindings();
            }
        }
    }

    public void setSelectedMonth(SmartDate selectedMonth) {
        this.selectedMonth = selectedMonth;
    }

    @Override
    public int getItemCount() {
        // Must stay equal to the 24 entries built in the constructor; a larger number would index
        // past the list and a smaller one would hide months.
        return 24;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public interface OnMonthSelectedListener {

        void onMonthSelected(SmartDate month, int position);
    }
}
