/*
 * Wraps a single Date and turns it into display strings, relative labels and calendar checks. A
 * SmartDate is built from a Date, from now, or by parsing an ISO-like string. The string path may
 * leave the date null, and the formatters answer a null date with an empty string. Most formatters
 * and calendarDaysAgo use the time zone captured at construction, while the elapsed-time methods
 * and several day checks use the device default through Calendar.getInstance. Labels that need
 * localized text fetch resources through the application context from EVAppController.
 */
package ro.dornevik.main.helpers.date;

import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.StringHelper;

@Deprecated
public class SmartDate implements Serializable {

    private static final long serialVersionUID = 5397081648458594323L;

    private Date date;
    /**
     * Patterns are tried in order by parseDate, and the first that parses wins.
     */
    private static final String[] formats = { "yyyy-MM-dd'T'HH:mm:ss" };
    /**
     * Captured once from the default zone when the object is created, and serialized with it, so
     * formatting keeps using that zone.
     */
    private TimeZone timeZone = Calendar.getInstance().getTimeZone();

    public SmartDate(Date date) {
        // A null Date becomes the current time, unlike the String constructor, which keeps null
        // when parsing fails.
        this.date = date != null ? date : Calendar.getInstance().getTime();
    }

    private Date parseDate(String date) {
        if (date == null || date.isEmpty()) return null;

        // A ten-character value is taken as date only, in the form yyyy-MM-dd.
        boolean isDateOnly = (date.length() == 10) ? true : false;

        if (isDateOnly) {
            // Date-only values become the last second of that day. The pattern stops at seconds
            // and parse(String) need not consume all input, so the trailing Z is never read.
            date += "T23:59:59Z";
        }

        for (String format : formats) {
            try {
                Date newDate;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                // Date-only values are read in the device zone, full timestamps as GMT.
                simpleDateFormat.setTimeZone( (isDateOnly) ? TimeZone.getDefault() : TimeZone.getTimeZone("gmt") );
                newDate = simpleDateFormat.parse(date);
                return newDate;
            } catch (ParseException ignored) {
                continue;
            }
        }
        // Reached when no pattern matches, so the constructor then stores a null date.
        return null;
    }

    public SmartDate(String date) {
        this.date = parseDate(date);
    }

    public SmartDate() {
        this.date = new Date(System.currentTimeMillis());
    }

    public Date getDate() {
        return date;
    }

    public static long nowInSeconds() {
        return new Date().getTime() / 1000;
    }

    public String formatMonthDayYear() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    public String formatDateTime() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy  HH:mm");
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * Gives the today or yesterday text, or the weekday name for two to six days back, each
     * followed by the time. Anything else, including future days, gets the full dd/MM/yyyy HH:mm
     * text.
     */
    public String getDayLabel() {

        Context context = EVAppController.getInstance().getApplicationContext();

        long daysAgo = calendarDaysAgo();

        // daysAgo counts calendar days in the captured zone. 0 means the same calendar day, and
        // future days give negative values.
        if (daysAgo == 0)
            return StringHelper.capitalize(context.getResources().getString(R.string.today)) + ", " + formatTime();
        else if (daysAgo == 1)
            return StringHelper.capitalize(context.getResources().getString(R.string.yesterday)) + ", " + formatTime();
        else if (daysAgo > 0 && daysAgo < 7)
            return StringHelper.capitalize(formatWeekday()) + ", " + formatTime();

        return formatDateTime();
    }

    /**
     * Positive for past dates and negative for future ones, measured in the device zone. The unit
     * methods below divide step by step and truncate toward zero, so 90 minutes gives hoursAgo 1
     * and daysAgo 0.
     */
    public long millisAgo() {
        Calendar a = Calendar.getInstance();
        Calendar b = toCalendar();
        return a.getTimeInMillis() - b.getTimeInMillis();
    }

    public long secondsAgo() {
        return millisAgo() / 1000;
    }

    public long minutesAgo() {
        return secondsAgo() / 60;
    }

    public long hoursAgo() {
        return minutesAgo() / 60;
    }

    public long daysAgo() {
        return hoursAgo() / 24;
    }

    private long calendarDaysAgo() {
        Calendar now = Calendar.getInstance(timeZone);
        Calendar then = Calendar.getInstance(timeZone);
        then.setTime(date);
        // Truncating both ends to midnight makes the result count calendar days rather than
        // 24-hour spans.
        for (Calendar c : new Calendar[] { now, then }) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes, so a
        // midnight-to-midnight gap of 23 hours still counts as 1.
        return Math.round((now.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
    }


    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
    /**
     * Compares against the current year in the device zone, not the captured one.
     */
    public boolean isSameYear() {
        Calendar calendar = Calendar.getInstance();
        Calendar date = toCalendar();

        return calendar.get(calendar.YEAR) == date.get(date.YEAR);
    }

    /**
     * True when the date falls between now and the same time six days ahead, with both ends
     * inclusive.
     */
    public boolean isWithinNextWeek() {

        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_YEAR, 6);

        Calendar date = this.toCalendar();

        return week.compareTo(date) >= 0 && !date.before(Calendar.getInstance());
    }

    /**
     * Picks the largest unit whose count is at least one: years, months, weeks, days, hours,
     * minutes, and otherwise the just-now text. Years and months come from calendar fields, the
     * rest from elapsed time. A future date makes every count negative and so gives the just-now
     * text.
     */
    public String relativeTimeAgo() {

        Context context = EVAppController.getInstance().getApplicationContext();

        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();

        then.setTime(date);

        long minutesAgo = minutesAgo();
        long hoursAgo = hoursAgo();
        long daysAgo = daysAgo();
        long weeksAgo = daysAgo / 7;

        int currentYear = now.get(now.YEAR);
        int currentMonth = now.get(now.MONTH);
        int currentDay = now.get(now.DAY_OF_MONTH);

        int thenYear = then.get(then.YEAR);
        int thenMonth = then.get(then.MONTH);
        int thenDay = then.get(then.DAY_OF_MONTH);

        // This is a calendar-year difference, so 31 Dec versus 1 Jan of the next year gives 1. It
        // only feeds monthsAgo; yearsAgo is counted again below from whole months.
        int yearsAgo = currentYear - thenYear;
        int monthsAgo = (currentMonth - thenMonth) + (yearsAgo * 12);

        // A single month step where the current day is earlier counts as under a month. So 20 Mar
        // to 5 Apr gives 0 months and then 2 weeks from its 16 elapsed days.
        if (monthsAgo == 1 && currentDay < thenDay)
            monthsAgo = 0;
        // Years are whole twelve-month spans, so 14 months gives 1 year.
        yearsAgo = monthsAgo / 12;

        if (yearsAgo > 0) {

            if (yearsAgo == 1)
                return context.getResources().getString(R.string.one_year_ago);
            // Fills the localized pattern with the count.
            Formatter f = new Formatter();
            f.format(context.getResources().getString(R.string.years_ago), yearsAgo);
            return f.toString();
        }

        if (monthsAgo > 0) {

            if (monthsAgo == 1)
                return context.getResources().getString(R.string.one_month_ago);
            Formatter f = new Formatter();
            f.format(context.getResources().getString(R.string.months_ago), monthsAgo);
            return f.toString();
        }

        if (weeksAgo > 0) {

            if (weeksAgo == 1)
                return context.getResources().getString(R.string.one_week_ago);
            Formatter f = new Formatter();
            f.format(context.getResources().getString(R.string.weeks_ago), weeksAgo);
            return f.toString();
        }

        if (daysAgo > 0) {

            if (daysAgo == 1)
                return context.getResources().getString(R.string.one_day_ago);
            Formatter f = new Formatter();
            f.format(context.getResources().getString(R.string.days_ago), daysAgo);
            return f.toString();
        }

        if (hoursAgo > 0) {

            if (hoursAgo == 1)
                return context.getResources().getString(R.string.an_hour_ago);
            Formatter f = new Formatter();
            f.format(context.getResources().getString(R.string.hours_ago), hoursAgo);
            return f.toString();
        }

        if (minutesAgo > 0) {

            if (minutesAgo == 1)
                return context.getResources().getString(R.string.a_minute_ago);
            Formatter f = new Formatter();
            f.format(context.getResources().getString(R.string.minutes_ago), minutesAgo);
            return f.toString();
        }

        return context.getResources().getString(R.string.just_now);
    }

    public String formatTime() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    public String formatDay() {
        if(date == null) return "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");

        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * Turns "05" into "5"; the empty result for a null date stays empty.
     */
    public String formatDayNoLeadingZero() {
        String day = formatDay();
        if (day.length() > 1 && day.charAt(0) == '0')
            return day.substring(1);
        return day;
    }

    /**
     * The two weekday formatters do not set the captured zone, so they format in the formatter's
     * default zone.
     */
    public String formatWeekdayShort() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE");
        return simpleDateFormat.format(date);
    }

    public String formatWeekday() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
        return simpleDateFormat.format(date);
    }

    public String formatYear() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * The year's last two digits, such as "25" for 2025.
     */
    public String toShortYear() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy");
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * The day of month is read in the captured zone.
     */
    public boolean isFirstOfMonth() {
        if(date == null) return false;
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH) == 1;
    }

    /**
     * Dots are removed so that locales which abbreviate with a period, such as "janv.", give the
     * bare abbreviation.
     */
    public String formatMonthShort() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM");
        simpleDateFormat.setTimeZone(timeZone);
        String month = simpleDateFormat.format(date);
        month = month.replace(".", "");
        return month;
    }

    public String formatMonthNumber() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
        simpleDateFormat.setTimeZone(timeZone);
        String month = simpleDateFormat.format(date);
        month = month.replace('.', '\0');
        return month;
    }

    public String formatMonthName() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM");
        simpleDateFormat.setTimeZone(timeZone);

        return simpleDateFormat.format(date);
    }

    public String toIsoString() {
        if(date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        simpleDateFormat.setTimeZone(timeZone);

        return simpleDateFormat.format(date);
    }

    /**
     * Compares the MM-dd-yyyy text of this date with that of a SmartDate created now.
     */
    public boolean isToday() {
        if (date == null) return false;

        SmartDate today = new SmartDate();

        return formatMonthDayYear().equals(today.formatMonthDayYear());
    }

    /**
     * Adds one day to now in the device zone and compares day of year and year, so 31 Dec to 1 Jan
     * is handled.
     */
    public boolean isTomorrow() {
        if (date == null) return false;
        SmartDate today = new SmartDate();

        GregorianCalendar todayCal = new GregorianCalendar(TimeZone.getDefault());
        todayCal.setTime(today.getDate());
        GregorianCalendar tomorrowCal = new GregorianCalendar(TimeZone.getDefault());
        tomorrowCal.setTime(this.getDate());

        todayCal.add(Calendar.DAY_OF_YEAR, 1);

        return (todayCal.get(Calendar.DAY_OF_YEAR) == tomorrowCal.get(Calendar.DAY_OF_YEAR))
                && (todayCal.get(Calendar.YEAR) == tomorrowCal.get(Calendar.YEAR));
    }

    /**
     * Compares the year, day and short month text in each date's captured zone; a null argument
     * gives false.
     */
    public boolean isSameDate(SmartDate other) {

        if (other == null) return false;

        return (formatYear().equals(other.formatYear())
                && formatDay().equals(other.formatDay())
                && formatMonthShort().equals(other.formatMonthShort()));
    }

    /**
     * Durations of an hour or more give HH:MM:SS with the hours not wrapped, and shorter ones give
     * MM:SS. So 3,725,000 ms gives 01:02:05 and 125,000 ms gives 02:05.
     */
    public static String formatDuration(long millis) {
        if (millis >= 3600 * 1000) {
            return String.format(Locale.ROOT,
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
            );
        }
        else {
            return String.format(Locale.ROOT,
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
            );
        }
    }
}
