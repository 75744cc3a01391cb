/*
 * Parses an opening period such as "11:30-14:00" and tests whether a minute of the day falls
 * inside it.
 */
package app.api;

/**
 * One opening period of a day, read from "HH:mm-HH:mm".
 */
public class TimeRange {
    public static class Time {
        public final int hour, minute;

        Time(String text) {
            String[] parts = text.trim().split(":");
            hour = Integer.parseInt(parts[0].trim());
            // A bare hour such as "9" gets minute 0.
            minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        }

        int minuteOfDay() {
            return hour * 60 + minute;
        }
    }

    public final Time start, end;

    public TimeRange(String text) {
        String[] parts = text.split("-");
        start = new Time(parts[0]);
        end = new Time(parts[1]);
    }

    public boolean contains(int minuteOfDay) {
        // The end is exclusive: 690 is in "11:30-14:00" but 840 is not, and a range whose end
        // comes before its start contains nothing.
        return minuteOfDay >= start.minuteOfDay() && minuteOfDay < end.minuteOfDay();
    }
}
