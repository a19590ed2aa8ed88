/*
 * Runs the shared date and address helpers under Robolectric so they can reach the app singleton,
 * its string resources and its stored session. Times are built on the device clock and turned into
 * the API's UTC text by api, so the expected local hours hold in any default time zone. Tests that
 * expect "Today" or "Tomorrow" build their dates from LocalDate.now. The last test writes city,
 * device and login values into the app's settings and session before resolving URL placeholders.
 */
package ro.dornevik.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.api.UrlPlaceholders;
import ro.dornevik.main.helpers.date.DateRange;
import ro.dornevik.main.helpers.date.EventStartComparator;
import ro.dornevik.main.helpers.date.SmartDate;

/**
 * The date and address rules of the shared layer that the screens show, in the app's own context.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    /**
     * Millisecond units for the ago and day-label offsets; HOUR is 3,600,000.
     */
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE;

    /** The API's form (UTC) of a time on this device's clock. */
    public static String api(LocalDateTime local) {
        // Pins the local time to the system zone, moves the instant to UTC and drops the offset,
        // e.g. 10:00 in a UTC+2 zone becomes the text 08:00:00.
        return local.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private static DateRange range(LocalDateTime start, LocalDateTime end) {
        // DateRange takes the API's text, so each end goes through api first.
        return new DateRange(api(start), api(end));
    }

    @Test
    public void aRangeIsNamedTodayOrTomorrowOnlyWithinOneDayAndOtherwiseShowsItsDays() {
        // describe reads its words from the app context's resources, hence the Robolectric runner.
        Context context = EVAppController.getInstance();
        LocalDate today = LocalDate.now();
        assertEquals("Today, 10:00", range(today.atTime(10, 0), today.atTime(12, 0)).describe(context));
        assertEquals("Tomorrow, 21:30", range(today.plusDays(1).atTime(21, 30), today.plusDays(1).atTime(23, 0)).describe(context));
        // Dates years ahead keep both ends away from today and tomorrow; a same-day range shows
        // one day, a multi-day range its first and last day, and the month appears once unless the
        // ends fall in different months.
        assertEquals("05 Mar, 10:00", range(LocalDateTime.of(2031, 3, 5, 10, 0), LocalDateTime.of(2031, 3, 5, 12, 0)).describe(context));
        assertEquals("05 - 07 Mar, 10:00", range(LocalDateTime.of(2031, 3, 5, 10, 0), LocalDateTime.of(2031, 3, 7, 12, 0)).describe(context));
        assertEquals("30 Mar - 02 Apr, 10:00", range(LocalDateTime.of(2031, 3, 30, 10, 0), LocalDateTime.of(2031, 4, 2, 12, 0)).describe(context));
    }

    @Test
    public void aScheduleRangeDropsWhatBothEndsShare() {
        assertEquals("05 Mar", range(LocalDateTime.of(2031, 3, 5, 10, 0), LocalDateTime.of(2031, 3, 5, 12, 0)).formatRange());
        assertEquals("05 - 07 Mar", range(LocalDateTime.of(2031, 3, 5, 10, 0), LocalDateTime.of(2031, 3, 7, 12, 0)).formatRange());
        assertEquals("30 Mar - 02 Apr", range(LocalDateTime.of(2031, 3, 30, 10, 0), LocalDateTime.of(2031, 4, 2, 12, 0)).formatRange());
        // When the years differ as well, each end shows its full date with the year.
        assertEquals("30 Dec 2030 - 02 Jan 2031", range(LocalDateTime.of(2030, 12, 30, 10, 0), LocalDateTime.of(2031, 1, 2, 12, 0)).formatRange());
        Locale locale = Locale.getDefault();
        // Month names follow the default locale, so the previous locale is put back in finally and
        // later tests keep English names.
        Locale.setDefault(new Locale("ro"));
        try {
            assertEquals("05 - 07 mar", range(LocalDateTime.of(2031, 3, 5, 10, 0), LocalDateTime.of(2031, 3, 7, 12, 0)).formatRange());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void datesReadAsTheEndOfTheLocalDayAndTimesAsUtcAndSortByStart() throws Exception {
        SmartDate day = new SmartDate("2031-03-05");
        // A date-only value stands for the last minute of that local day, so it prints 23:59.
        assertEquals("05 23:59", day.formatDay() + " " + day.formatTime());
        assertEquals("10:00", new SmartDate(api(LocalDateTime.of(2031, 3, 5, 10, 0))).formatTime());
        // Unparseable text leaves no date instead of throwing.
        assertNull(new SmartDate("soon").getDate());
        List<ro.dornevik.main.models.DateRange> dates = new ArrayList<>();
        for (String start : new String[] {"2031-03-05", "2031-03-05T10:00:00", "2031-03-01T08:00:00"}) {
            dates.add(new ro.dornevik.main.models.DateRange(new JSONObject().put("start_at", start)));
        }
        // The date-only start is read as the end of its local day, which places it after the timed
        // start on the same date.
        Collections.sort(dates, new EventStartComparator());
        assertEquals(Arrays.asList("2031-03-01T08:00:00", "2031-03-05T10:00:00", "2031-03-05"),
                Arrays.asList(dates.get(0).getStartAt(), dates.get(1).getStartAt(), dates.get(2).getStartAt()));
    }

    @Test
    public void agoTextsTakeTheLargestUnitAndDayLabelsNameRecentDays() {
        long now = System.currentTimeMillis();
        // A time in the future still reads as just now.
        assertEquals("just now", new SmartDate(new Date(now + HOUR)).relativeTimeAgo());
        // 90 seconds back is reported as a single minute.
        assertEquals("a minute ago", new SmartDate(new Date(now - 90_000L)).relativeTimeAgo());
        // The extra minute keeps the offset past three full hours, so the hours unit is chosen.
        assertEquals("3 hours ago", new SmartDate(new Date(now - 3 * HOUR - MINUTE)).relativeTimeAgo());
        Calendar years = Calendar.getInstance();
        // Calendar arithmetic instead of a fixed millisecond count, so leap days do not change the
        // year count.
        years.add(Calendar.YEAR, -3);
        assertEquals("3 years ago", new SmartDate(years.getTime()).relativeTimeAgo());

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // daysAgo, about three days back, falls in the weekday-name band; longAgo, ten days back,
        // gets the full date.
        Date startOfToday = midnight.getTime(), lateYesterday = new Date(midnight.getTimeInMillis() - HOUR), daysAgo = new Date(now - 76 * HOUR), longAgo = new Date(now - 240 * HOUR);
        assertEquals("Today, 00:00", new SmartDate(startOfToday).getDayLabel());
        assertEquals("Yesterday, 23:00", new SmartDate(lateYesterday).getDayLabel());
        // Expected texts use the same patterns in the default locale, so the result does not
        // depend on the weekday the test runs on; the two spaces in the last pattern are part of
        // the label.
        assertEquals(format("EEEE, HH:mm", daysAgo), new SmartDate(daysAgo).getDayLabel());
        assertEquals(format("dd/MM/yyyy  HH:mm", longAgo), new SmartDate(longAgo).getDayLabel());
    }

    @Test
    public void aRangeOverTheNewYearCountsTheDaysBetweenItsEnds() {
        // Counts calendar days between the ends across the year boundary: 30 Dec to 2 Jan is 3.
        assertEquals(3, range(LocalDateTime.of(2030, 12, 30, 10, 0), LocalDateTime.of(2031, 1, 2, 12, 0)).dayDifference());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    @Test
    public void placeholdersTakeTheSessionsValuesAndAddressesGetAScheme() {
        EVAppController app = EVAppController.getInstance();
        // {city_key} resolves from the saved city, here the first entry of AppDefaults.regions.
        app.getAppSettings().saveCity(AppDefaults.regions[0]);
        app.getUserSession().setDeviceId("dev-1");
        app.getSessionManager().setFacebookUserId("42");
        app.getSessionManager().setFacebookUserToken("tok");
        assertEquals("http://example.org/explore-romania/en?c=YOUR_API_KEY&d=dev-1&u=42&t=tok&a=",
                UrlPlaceholders.resolvePlaceholders("example.org/{city_key}/{lang}?c={channel_id}&d={device_id}&u={user_id}&t={user_token}&a={access_token}"));
        // An address that already has a scheme keeps it, and an unknown placeholder such as
        // {other} is left as written.
        assertEquals("https://example.org/{other}", UrlPlaceholders.resolvePlaceholders("https://example.org/{other}"));
        assertNull(UrlPlaceholders.resolvePlaceholders(null));
    }
}
