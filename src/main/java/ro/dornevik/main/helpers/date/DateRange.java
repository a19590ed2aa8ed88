/*
 * Pairs a start and an end SmartDate. It formats them as a compact day-month range, measures the
 * time and calendar days between them, and describes events that fall on today or tomorrow. The
 * same-year, same-month and same-day checks compare strings from SmartDate's formatters, so they
 * follow each date's captured time zone. relativeDayName, the durations and the day counts work on
 * the underlying Date values through Calendar in the device zone. describe is the display entry
 * point: it tries a relative day name first and falls back to the explicit range with the start
 * time.
 */
package ro.dornevik.main.helpers.date;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import net.dornevik.android.explorero.R;

public class DateRange {

    private SmartDate start, end;

    /**
     * Both strings go through SmartDate's String parsing, so a value that does not parse leaves
     * that end with a null date.
     */
    public DateRange(String start, String end) {
        this.start = new SmartDate(start);
        this.end = new SmartDate(end);
    }

    public DateRange(ro.dornevik.main.models.DateRange range) {
        this.start = new SmartDate(range.getStartAt());
        this.end = new SmartDate(range.getEndAt());
    }

    /**
     * Stores the given instances directly, without copying them.
     */
    public DateRange(SmartDate start, SmartDate end) {
        this.start = start;
        this.end = end;
    }

    public String formatStartTime() {
        return start.formatTime();
    }

    /**
     * Drops repeated fields as the two ends share more: the same day gives "05 Mar", the same
     * month "05 - 09 Mar", and the same year "05 Mar - 02 Apr". Otherwise each end's year follows
     * its month.
     */
    public String formatRange() {

        if (isSameYear()) {
            if (isSameMonth()) {
                if (start.formatDay().compareToIgnoreCase(end.formatDay()) == 0) {
                    return start.formatDay() + " " + start.formatMonthShort();
                }
                return start.formatDay() + " - " + end.formatDay() + " " + start.formatMonthShort();
            }
            return start.formatDay() + " " + start.formatMonthShort() + " - " + end.formatDay() + " " + end.formatMonthShort();
        }
        return start.formatDay() + " " + start.formatMonthShort() + " " + start.formatYear() + " - " + end.formatDay() + " " + end.formatMonthShort() + " " + end.formatYear();
    }

    /**
     * Month names are compared only once the years match, so March of two different years is not
     * the same month.
     */
    public boolean isSameMonth() {
        return isSameYear() && start.formatMonthShort().compareToIgnoreCase(end.formatMonthShort()) == 0;
    }

    public boolean isSameYear() {
        return start.formatYear().compareToIgnoreCase(end.formatYear()) == 0;
    }

    public boolean isSameDay() {
        return isSameMonth() && start.formatDay().compareToIgnoreCase(end.formatDay()) == 0;
    }

    /**
     * End minus start in milliseconds, negative when end comes first. The unit methods below each
     * divide the previous one and truncate toward zero, so 5,400,000 ms gives 90 minutes and 1
     * hour.
     */
    public long durationMillis() {
        Calendar s = Calendar.getInstance();
        s.setTime(start.getDate());

        Calendar e = Calendar.getInstance();
        e.setTime(end.getDate());

        return e.getTimeInMillis() - s.getTimeInMillis();
    }

    public long durationSeconds() {
        return durationMillis() / 1000;
    }

    public long durationMinutes() {
        return durationSeconds() / 60;
    }

    public long durationHours() {
        return durationMinutes() / 60;
    }

    public int dayDifference() {
        Calendar s = Calendar.getInstance();
        s.setTime(start.getDate());

        Calendar e = Calendar.getInstance();
        e.setTime(end.getDate());

        // Day-of-year subtraction, plus the length of each year crossed. For example, 30 Dec to
        // 2 Jan of the next year gives 3.
        int diff = e.get(Calendar.DAY_OF_YEAR) - s.get(Calendar.DAY_OF_YEAR);
        while (s.get(Calendar.YEAR) < e.get(Calendar.YEAR)) {
            diff += s.getActualMaximum(Calendar.DAY_OF_YEAR);
            s.add(Calendar.YEAR, 1);
        }
        // Runs instead when end lies in an earlier year, subtracting year lengths so the result
        // comes out negative.
        while (s.get(Calendar.YEAR) > e.get(Calendar.YEAR)) {
            s.add(Calendar.YEAR, -1);
            diff -= s.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return diff;
    }

    /**
     * Compares the start day with today, then with today plus one day, in the device zone. The
     * year is checked as well, so 31 Dec to 1 Jan counts as tomorrow. Any other day returns null.
     */
    private String relativeDayName(Context context) {
        Calendar today     = Calendar.getInstance();
        Calendar dayToFind = Calendar.getInstance();
        dayToFind.setTime(start.getDate());

        if (today.get(Calendar.DAY_OF_YEAR) == dayToFind.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == dayToFind.get(Calendar.YEAR)) {
            return context.getResources().getString(R.string.today);
        }
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (today.get(Calendar.DAY_OF_YEAR) == dayToFind.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == dayToFind.get(Calendar.YEAR)) {
            return context.getResources().getString(R.string.tomorrow);
        }
        return null;
    }

    /**
     * Unlike isSameDay, compares the whole MM-dd-yyyy string in one step.
     */
    private boolean isSameCalendarDay() {
        return start.formatMonthDayYear().compareToIgnoreCase(end.formatMonthDayYear()) == 0;
    }

    /**
     * Works like formatRange but never shows the year and appends the start time, as in "05 - 09
     * Mar, 18:00".
     */
    private String fullDescription() {
        String range;
        if (start.formatMonthShort().equals(end.formatMonthShort()) && start.formatYear().equals(end.formatYear())) {
            if (start.formatDay().compareToIgnoreCase(end.formatDay()) == 0) {
                range = start.formatDay() + " " + start.formatMonthShort();
            } else {
                range = start.formatDay() + " - " + end.formatDay() + " " + start.formatMonthShort();
            }
        } else {
            range = start.formatDay() + " " + start.formatMonthShort() + " - " + end.formatDay() + " " + end.formatMonthShort();
        }
        return range + ", " + formatStartTime();
    }

    /**
     * A relative name is used only when the range begins and ends on one calendar day that is
     * today or tomorrow. Its first letter is uppercased with Locale.ROOT and ", " plus the start
     * time is appended.
     */
    public String describe(Context context) {
        if (isSameCalendarDay()) {
            String dayName = relativeDayName(context);
            if (dayName != null) {
                return dayName.substring(0, 1).toUpperCase(Locale.ROOT) + dayName.substring(1) + ", " + formatStartTime();
            }
        }

        // fallback
        return fullDescription();
    }

    public SmartDate getStart() {
        return this.start;
    }

    public SmartDate getEnd() {
        return this.end;
    }
}
