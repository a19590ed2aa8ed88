/*
 * A header row for the daily menus list that shows a date. showDate formats epoch milliseconds as
 * the weekday, a comma, a two-digit day and the full month name, then uppercases the first
 * character.
 */
package ro.dornevik.main.views.daily_menu;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVDailyMenusListSeparatorView extends LinearLayout {

    private ICTextView titleView;

    public EVDailyMenusListSeparatorView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_daily_menus_list_separator, this);

        titleView = (ICTextView) findViewById(R.id.separator_text);
    }

    /**
     * The pattern "EEEE, dd MMMM" gives a text such as weekday, "05" and the month name. Only the
     * first character is uppercased, and the rest is kept as it was formatted.
     */
    public void showDate(long date) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(date);
        String formattedDate = DateFormat.format("EEEE, dd MMMM", calendar).toString();
        formattedDate = formattedDate.substring(0, 1).toUpperCase() + formattedDate.substring(1);
        titleView.setText(formattedDate);
    }
}
