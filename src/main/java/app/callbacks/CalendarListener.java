package app.callbacks;

import java.util.Calendar;

/**
 * Told which date the user picked in a date list.
 */
public interface CalendarListener {
    void onDateSelected(Calendar date);
}
