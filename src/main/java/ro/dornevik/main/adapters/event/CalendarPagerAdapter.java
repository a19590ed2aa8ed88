/*
 * Pages a strip of consecutive days for a ViewPager. setDate fills one shared list with a start
 * day and the daysToShow days after it. Each page shows itemsPerPage of those days, and a page
 * starts one day before the previous page ended, so neighbouring pages share an edge day. Tapping
 * an edge day of a middle page asks CalendarSwipeListener to turn the page. Tapping any other day
 * fills the selected view with its month and either the today marker or its weekday and number. A
 * secondary click on an unselected day reports that day's Date through DateSelectListener.
 */
package ro.dornevik.main.adapters.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.views.event.EVEventsCalendarItemSelectedView;
import ro.dornevik.main.views.event.EVEventsCalendarItemUnselectedView;
import ro.dornevik.main.views.event.EVEventsCalendarView;

public class CalendarPagerAdapter extends PagerAdapter {

    @SuppressLint("ResourceType")
    public CalendarPagerAdapter(Context context, Date date, DateSelectListener dateListener, CalendarSwipeListener swipeListener) {
        // Both counts are read from integer resources before setDate runs. setDate loops over
        // daysToShow, and a final field read before it is assigned is still 0, which would give a
        // list holding only the start day.
        itemsPerPage = context.getResources().getInteger(R.dimen.ec_events_calendar_bar_number_of_items_per_page);
        daysToShow = context.getResources().getInteger(R.dimen.ec_events_calendar_bar_number_of_days_to_show);

        this.context = context;
        this.dateListener = dateListener;
        this.swipeListener = swipeListener;

        this.setDate(date);
    }

    /**
     * A null date means today. The list is rebuilt in place, so it always ends up with daysToShow
     * + 1 entries. Each entry keeps the time of day of the start value.
     */
    public void setDate(Date date) {
        Calendar calendar;

        if (date == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }

        if (dates.size() > 0) {
            dates.clear();
        }

        dates.add(calendar);

        for (int i = 0; i < daysToShow; i++) {
            // Each day is cloned from the day before it, so every entry is its own Calendar.
            // Adding a day to a single shared instance would leave every entry holding the same
            // final date.
            Calendar c = (Calendar) dates.get(i).clone();
            c.add(Calendar.DAY_OF_YEAR, 1);

            dates.add(c);
        }
    }

    /**
     * Index 0 is the start day and index k is k days later. Pages read it by startIndex + item
     * index.
     */
    private ArrayList<Calendar> dates = new ArrayList<>();

    private final int itemsPerPage;
    private final int daysToShow;

    private Context context;
    private DateSelectListener dateListener;
    private CalendarSwipeListener swipeListener;

    public interface CalendarSwipeListener {
        void onNextPage();

        void onPreviousPage();
    }

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    /**
     * Builds one page from the days at getStartIndex(position) up to itemsPerPage - 1 positions
     * after it. The page's listeners capture that start index.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int startIndex = getStartIndex(position);

        EVEventsCalendarView.SelectionListener selectionListener = new EVEventsCalendarView.SelectionListener() {
            @Override
            public boolean onItemSelected(EVEventsCalendarItemSelectedView view, final int index, boolean isSelected) {
                // The first item of every page except the one starting at index 0 only turns back
                // one page. Returning false leaves the selected view unfilled.
                if (startIndex != 0 && index == 0 && isSelected) {
                    // go to previous
                    swipeListener.onPreviousPage();

                    return false;
                }

                // The last item turns forward one page unless the page starts at daysToShow -
                // itemsPerPage - 1. With 5 items and 30 days that value is 24, which is the start
                // of the seventh page, where the last item at index 28 is selected normally.
                if (startIndex != daysToShow - itemsPerPage - 1 && index == itemsPerPage - 1 && isSelected) {
                    //go to next
                    swipeListener.onNextPage();

                    return false;
                }

                // Reads the shared Calendar directly and does not modify it.
                Calendar c = dates.get(startIndex + index);

                Calendar today = Calendar.getInstance();

                // Compares year and day of year only, so any time of day on the current date
                // counts as today.
                boolean isToday = (c.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                        && (c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));

                // Uses the default locale. The formatter takes the calendar's own time zone, so
                // the printed month matches the calendar's fields.
                SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM");
                monthFormatter.setTimeZone(c.getTimeZone());
                String month = monthFormatter.format(c.getTime()).toLowerCase();

                view.getMonth().setText(month);

                if (isToday) {
                    view.getDayOfMonth().setVisibility(View.GONE);
                    view.getDayOfWeek().setVisibility(View.GONE);

                    view.getToday().setVisibility(View.VISIBLE);
                } else {
                    SimpleDateFormat dayOfWeekFormatter = new SimpleDateFormat("EEE");
                    dayOfWeekFormatter.setTimeZone(c.getTimeZone());
                    String dayOfWeek = dayOfWeekFormatter.format(c.getTime());

                    view.getDayOfWeek().setText(dayOfWeek);

                    view.getDayOfMonth().setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

                    view.getDayOfMonth().setVisibility(View.VISIBLE);
                    view.getDayOfWeek().setVisibility(View.VISIBLE);

                    view.getToday().setVisibility(View.GONE);
                }

                // Reached only for days that are not page-turning edges, once the view has been
                // filled.
                return true;
            }
        };

        EVEventsCalendarView calendarView = new EVEventsCalendarView(context, selectionListener);

        // Expects every item view to be an unselected day view, and expects startIndex + i to stay
        // inside dates for every item.
        for (int i = 0; i < calendarView.getItemViews().size(); i++) {
            EVEventsCalendarItemUnselectedView view = (EVEventsCalendarItemUnselectedView) calendarView.getItemViews().get(i);

            // Captured per item, so each click reports the day it was bound to, not the loop's
            // last day.
            final Calendar c = dates.get(startIndex + i);

            view.setSecondaryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dateListener.onDateSelected(c.getTime());
                }
            });

            view.getDayOfMonth().setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

            SimpleDateFormat dayOfWeekFormatter = new SimpleDateFormat("EEE");
            dayOfWeekFormatter.setTimeZone(c.getTimeZone());
            String dayOfWeek = dayOfWeekFormatter.format(c.getTime());

            view.getDayOfWeek().setText(dayOfWeek);
        }

        calendarView.setTag(position);
        // Adding at index 0 and returning the same view is what isViewFromObject compares against.
        container.addView(calendarView, 0);

        return calendarView;
    }

    /**
     * Reporting every page as gone makes the ViewPager rebuild all pages from the current dates
     * after notifyDataSetChanged, for example after a new setDate.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Integer division over the page step. With 30 days and 5 items per page that is 30 / 4 =
        // 7 pages.
        return daysToShow / (itemsPerPage - 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

    /**
     * The step is itemsPerPage - 1 so one page's last day is the next page's first. With 5 items,
     * page 2 starts at index 8.
     */
    public int getStartIndex(int position) {
        return position * (itemsPerPage - 1);
    }

    /**
     * Returns the live list that pages index into, not a copy.
     */
    public ArrayList<Calendar> getDates() {
        return dates;
    }
}
