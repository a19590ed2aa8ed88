/*
 * Feeds a sticky-header grid with daily menu events and groups them under date separators. Each
 * entry is cast to an event. Its date string is parsed into milliseconds, and that value serves
 * both as the header id that groups rows and as the value the separator displays. Rows that share
 * a date therefore share one header.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ro.dornevik.main.models.api.Event;
import ro.dornevik.main.views.daily_menu.EVDailyMenusListItemView;
import ro.dornevik.main.views.daily_menu.EVDailyMenusListSeparatorView;

public class DailyMenuAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * getView and getHeaderId cast each element to Event, so every element must be an Event.
     */
    private ArrayList<Object> entries;
    private Context context;

    public DailyMenuAdapter(Context context, ArrayList<Object> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        if (entries == null) {
            return 0;
        }

        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EVDailyMenusListItemView menuItem;

        // A recycled view is reused as it is and only rebound.
        if (convertView == null) {
            menuItem = new EVDailyMenusListItemView(this.context);
        } else {
            menuItem = (EVDailyMenusListItemView) convertView;
        }

        Event dailyMenu = (Event) getItem(position);
        menuItem.bind(dailyMenu);

        return menuItem;
    }

    @Override
    public long getHeaderId(int position) {
        Event dailyMenu = (Event) getItem(position);
        // A new formatter is built on each call. The pattern expects a year-month-day string and
        // gives the start of that day in the device's default time zone.
        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        try {
            Date result = dateFormatter.parse(dailyMenu.getDate());
            // Two menus with the same date string give the same millisecond value, so the grid
            // puts them under one header.
            return result.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Every date that cannot be parsed gives 0, so all such menus fall under one shared
            // header.
            return 0;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        EVDailyMenusListSeparatorView separator;
        if(convertView == null){
            separator = new EVDailyMenusListSeparatorView(this.context);
        }else {
            separator = (EVDailyMenusListSeparatorView) convertView;
        }

        // The separator gets the same millisecond value that serves as the header id.
        separator.showDate(getHeaderId(position));

        return separator;
    }


    /**
     * Tells the list not to assume every row is enabled, so it asks isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
