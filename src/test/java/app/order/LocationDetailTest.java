package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import app.api.BusinessHours;
import app.api.PaymentRequests;
import app.callback.ValidationCallback;
import app.order.Order.OrderType;
import app.theme.AppConfig;
import launch.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocationDetailTest {

    /** The seed's config: 15-minute slots, 3 look-ahead days, 15/40-minute pick-up/delivery lead times. */
    @Before
    public void loadConfig() {
        // The one-element array lets the callback lambda set a flag the test can poll; a load
        // error leaves it false, so the 20-second wait fails.
        boolean[] loaded = {false};
        PaymentRequests.loadAllLocations(RestaurantStore.getAppId(), (ids, error) -> loaded[0] = error == null);
        assertTrue(Screens.waitUntil(() -> loaded[0], 20000));
    }

    /**
     * Weekday name plusDays after c; works on a clone so the caller's calendar is left unchanged.
     */
    static String day(Calendar c, int plusDays) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, plusDays);
        return BusinessHours.dayName(d.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * A location in New York time with only the given hours; every other key is left out of its
     * JSON.
     */
    static LocationDetail location(JSONObject openHours, JSONObject deliveryHours) throws Exception {
        return new LocationDetail(new JSONObject().put("objectId", "locTest").put("timeZone", "America/New_York")
                .put("openHours", openHours).put("deliveryHours", deliveryHours));
    }

    /**
     * Slots as "HH:mm" separated by spaces, e.g. "10:00 10:15"; the trailing space is trimmed, and
     * an empty list gives "".
     */
    static String times(ArrayList<Calendar> slots) {
        StringBuilder sb = new StringBuilder();
        for (Calendar c : slots) sb.append(String.format("%02d:%02d ", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        return sb.toString().trim();
    }

    @Test
    public void slotsFollowThePeriodsOnTheIntervalGridAfterTheLeadTime() throws Exception {
        Calendar now = BusinessHours.toCalendar(new java.util.Date(), "America/New_York", true);
        JSONObject open = new JSONObject();
        for (int i = 0; i < 7; i++) open.put(day(now, i), "10:00-11:00, 17:10-18:00");
        // Today is then overwritten to be open all day, so pick-up slots remain whatever time the
        // test runs.
        open.put(day(now, 0), "00:00-24:00");
        LocationDetail loc = location(open, new JSONObject().put(day(now, 1), "16:00-16:45"));

        // A later day asked for at 09:07:30.250: a period's first slot counts even though "now"
        // is not on a whole minute; slots stay on the 15-minute grid, a period's end is excluded.
        Calendar tomorrow = loc.getNowCalendar();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 7);
        tomorrow.set(Calendar.SECOND, 30);
        tomorrow.set(Calendar.MILLISECOND, 250);
        assertEquals("10:00 10:15 10:30 10:45 17:15 17:30 17:45", times(loc.getAvailableSlots(OrderType.PickUp, tomorrow)));
        assertEquals("16:00 16:15 16:30", times(loc.getAvailableSlots(OrderType.Delivery, tomorrow)));

        // Today: no delivery hours, so no delivery slots; pick-up's first slot is the first grid
        // time after now plus the 15-minute lead time (none left from 23:45 on).
        Calendar today = loc.getNowCalendar();
        assertTrue(loc.getAvailableSlots(OrderType.Delivery, today).isEmpty());
        ArrayList<Calendar> slots = loc.getAvailableSlots(OrderType.PickUp, today);
        Calendar lead = loc.getNowCalendar();
        lead.add(Calendar.MINUTE, 15);
        // Skipped when now plus 15 minutes passes midnight or reaches 23:45, since then no slot is
        // left today and slots.get(0) would throw.
        if (BusinessHours.isSameDay(lead, today) && lead.get(Calendar.HOUR_OF_DAY) * 60 + lead.get(Calendar.MINUTE) < 23 * 60 + 45) {
            Calendar first = slots.get(0);
            assertTrue(first.after(lead));
            assertEquals(0, first.get(Calendar.MINUTE) % 15);
            // One interval earlier must not be after the lead time, so the first slot is the
            // earliest grid time past it. For example, now 09:07 gives a lead of 09:22 and a first
            // slot of 09:30; 09:15 is not after 09:22.
            first.add(Calendar.MINUTE, -15);
            assertFalse(first.after(lead));
        }
    }

    @Test
    public void aDistanceAnswerWithAFailedStatusIsAnError() {
        String url = AppConfig.mapsApiUrl;
        // Appending a path the maps server lacks makes it answer with a failed status; the finally
        // block restores the URL for later tests.
        AppConfig.mapsApiUrl = url + "/missing";
        try {
            String[] error = {null};
            RestaurantStore.getSelectedLocation().computeDistance(new LatLng(40.71, -74.0), new ValidationCallback() {
                @Override public void onError(String message) { error[0] = message; }
                @Override public void onResult(String meters) { error[0] = "distance " + meters; }
            });
            // Either callback sets error[0], so a distance result also ends the wait and then
            // fails on the message check.
            assertTrue(Screens.waitUntil(() -> error[0] != null, 20000));
            assertEquals("Not Found", error[0]);
        } finally {
            AppConfig.mapsApiUrl = url;
        }
    }

    @Test
    public void datesAreTodayWithSlotsLeftAndTheOpenLookAheadDaysFromMidnight() throws Exception {
        Calendar now = BusinessHours.toCalendar(new java.util.Date(), "America/New_York", true);
        // Closed today and tomorrow (empty), open the day after, missing the third day, open on the
        // fourth day (beyond the 3 look-ahead days).
        JSONObject open = new JSONObject().put(day(now, 0), "").put(day(now, 1), "").put(day(now, 2), "12:00-13:00")
                .put(day(now, 4), "12:00-13:00");
        LocationDetail loc = location(open, new JSONObject());
        ArrayList<Calendar> dates = loc.getAvailableDates(OrderType.PickUp);
        assertEquals(1, dates.size());
        assertEquals(day(now, 2), BusinessHours.dayName(dates.get(0).get(Calendar.DAY_OF_WEEK)));
        // Returned dates sit at midnight, not at the first open time.
        assertEquals("00:00", times(dates));
        // Delivery has no hours of its own here, so it follows the open hours.
        assertEquals(1, loc.getAvailableDates(OrderType.Delivery).size());

        // Open hours: inside either period, not between, at an end, on a closed or missing day.
        Calendar t = (Calendar) dates.get(0).clone();
        // The open hours are changed in place, so isOpenAt reads these periods for that day.
        loc.openHours.put(day(t, 0), "11:00-14:30, 17:00-22:00");
        // Each probe is {hour, minute, 1 if open}: a period's start is inside it and its end is
        // not.
        int[][] probes = {{11, 0, 1}, {14, 29, 1}, {14, 30, 0}, {16, 59, 0}, {17, 0, 1}, {21, 59, 1}, {22, 0, 0}, {10, 59, 0}};
        for (int[] p : probes) {
            t.set(Calendar.HOUR_OF_DAY, p[0]);
            t.set(Calendar.MINUTE, p[1]);
            assertEquals(p[0] + ":" + p[1], p[2] == 1, loc.isOpenAt(t, OrderType.PickUp));
        }
        // The day before has an empty entry; two days later is the day with no entry at all.
        t.add(Calendar.DAY_OF_MONTH, -1);
        assertFalse(loc.isOpenAt(t, OrderType.PickUp));
        t.add(Calendar.DAY_OF_MONTH, 2);
        assertFalse(loc.isOpenAt(t, OrderType.PickUp));
    }
}
