/*
 * Answers whether a business is open from its per-day hours maps, and formats calendar times for
 * display. isOpenAt ties the helpers together: it names the calendar's weekday, parses that day's
 * entry into TimeRange periods and tests the minute of day against each. The other methods turn
 * dates into zone-specific calendars, format them in that calendar's own zone, and compare or
 * truncate days.
 */
package app.api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.theme.AppConfig;

/**
 * Opening hours are maps keyed by day name ("Sunday".."Saturday") whose values list the periods of
 * that day as "HH:mm-HH:mm" separated by ","; an empty or missing value means closed.
 */
public class BusinessHours {

    public static String dayName(int dayOfWeek) {
        // DAY_OF_WEEK runs 1 (SUNDAY) to 7, so subtracting SUNDAY indexes AppConfig.DAY_NAMES from
        // 0.
        return AppConfig.DAY_NAMES[dayOfWeek - Calendar.SUNDAY];
    }

    public static String findHoursEntry(String dayName, HashMap<String, String> hours) {
        return hours.get(dayName);
    }

    public static ArrayList<TimeRange> getHoursForDay(String dayName, HashMap<String, String> hours) {
        String entry = hours == null ? null : hours.get(dayName);
        // A null map, a missing day and a blank entry all return null, which isOpenAt reads as
        // closed.
        if (entry == null || entry.trim().isEmpty()) {
            return null;
        }
        ArrayList<TimeRange> ranges = new ArrayList<>();
        // Blank pieces are skipped, so "11:00-14:00,,17:00-22:00" yields two ranges; each piece
        // reaches TimeRange untrimmed.
        for (String period : entry.split(",")) {
            if (!period.trim().isEmpty()) {
                ranges.add(new TimeRange(period));
            }
        }
        return ranges;
    }

    public static boolean isOpenAt(Calendar time, HashMap<String, String> hours) {
        ArrayList<TimeRange> ranges = getHoursForDay(dayName(time.get(Calendar.DAY_OF_WEEK)), hours);
        if (ranges == null) {
            return false;
        }
        // Minutes since midnight in the calendar's zone: 18:30 gives 1110.
        int minuteOfDay = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        for (TimeRange range : ranges) {
            if (range.contains(minuteOfDay)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The date as a calendar in the given time zone, so its fields read as the clock there; with
     * inZone false or no zone given the device's zone is used.
     */
    public static Calendar toCalendar(Date date, String timeZone, Boolean inZone) {
        // inZone is unboxed, so it must not be null.
        Calendar calendar = inZone && timeZone != null
                ? Calendar.getInstance(TimeZone.getTimeZone(timeZone)) : Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String formatDateTime(Calendar calendar) {
        return format("EEE, MMM d, h:mm a", calendar);
    }

    public static String formatTime(Calendar calendar) {
        return format("h:mm a", calendar);
    }

    private static String format(String pattern, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Formatting in the calendar's zone makes the text show the same clock as its fields.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static boolean isToday(Calendar calendar) {
        // Today is taken in the calendar's own zone, so the comparison uses that zone's date.
        return isSameDay(calendar, Calendar.getInstance(calendar.getTimeZone()));
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        // Each calendar's fields are read in its own zone.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static void clearTimeOfDay(Calendar calendar) {
        // HOUR_OF_DAY, not HOUR, so an afternoon time becomes midnight rather than noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
