/*
 * Robolectric tests for ItemDetail's availability message and for the option selection rules,
 * built from JSON fixtures through the item helper. The first test loads all locations through
 * PaymentRequests and waits for the callback, then changes today's open hours on the selected
 * location and puts them back, along with the order type, in a finally block. The second test
 * walks the option categories through minimum errors, the maximum cap and the total price.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.api.BusinessHours;
import app.api.PaymentRequests;
import launch.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

    /**
     * Builds an item whose group has the same hours string every day, in a one-group menu so the
     * item's group pointer resolves; optionCategories is raw JSON spliced into the item.
     */
    static ItemDetail item(String groupHours, String optionCategories) throws Exception {
        JSONObject hours = new JSONObject();
        for (String day : app.theme.AppConfig.DAY_NAMES) hours.put(day, groupHours);
        Menu menu = new Menu();
        menu.addGroup(new GroupDetail(new JSONObject().put("objectId", "grpTest").put("groupName", "Test").put("openHours", hours)));
        return new ItemDetail(new JSONObject("{\"objectId\":\"itmTest\",\"itemName\":\"Test Dish\",\"itemPrice\":3,"
                + "\"groupDetailPointer\":{\"objectId\":\"grpTest\"},\"optionCategories\":" + optionCategories + "}"), menu);
    }

    @Test
    public void asapMessageTellsWhetherTheLocationOrTheItemsGroupIsClosed() throws Exception {
        boolean[] loaded = {false};
        // The flag turns true only when the callback runs with no error; the wait fails the test
        // if that has not happened within 20000 ms.
        PaymentRequests.loadAllLocations(RestaurantStore.getAppId(), (ids, error) -> loaded[0] = error == null);
        assertTrue(Screens.waitUntil(() -> loaded[0], 20000));
        CartManager.orderType = Order.OrderType.PickUp;
        HashMap<String, String> open = RestaurantStore.getSelectedLocation().openHours;
        String today = BusinessHours.dayName(RestaurantStore.getSelectedLocation().getNowCalendar().get(Calendar.DAY_OF_WEEK));
        // Saved so the finally block can restore it for later tests.
        String seedHours = open.get(today);
        try {
            // With the location open all day, only the group's hours can close the item.
            open.put(today, "00:00-24:00");
            // A group window of 00:00-00:00 is closed all day, and the message quotes that window.
            assertEquals("Test Dish is not available to order at this time. This item is available between 00:00-00:00."
                    + " Do you want to schedule this order?", item("00:00-00:00", "[]").getUnavailableMessage(null));
            assertNull(item("00:00-24:00", "[]").getUnavailableMessage(null));
            // An item whose group is not in the menu follows the location's hours.
            assertNull(new ItemDetail(new JSONObject("{\"objectId\":\"itmLoose\",\"itemName\":\"Loose\",\"itemPrice\":1,"
                    + "\"groupDetailPointer\":{\"objectId\":\"grpNone\"}}"), new Menu()).getUnavailableMessage(null));
            // An empty hours string closes the location, which gives the ASAP message even though
            // the group is open all day.
            open.put(today, "");
            assertEquals("ASAP order is not available right now. Do you want to schedule this order?",
                    item("00:00-24:00", "[]").getUnavailableMessage(null));
        } finally {
            open.put(today, seedHours);
            CartManager.orderType = Order.OrderType.Delivery;
        }
    }

    @Test
    public void firstUnmetMinimumInCategoryOrderAndTheMaximumCap() throws Exception {
        // Extras uses flat name-to-price keys with a cap of 2, Sauce needs at least 2 with no cap,
        // and Size needs exactly 1 from a single option.
        OptionCategories options = item("", "[{\"category\":\"Extras\",\"minChoose\":0,\"maxChoose\":2,\"Olives\":1,\"Basil\":0.5,\"Garlic\":0.5},"
                + "{\"category\":\"Sauce\",\"minChoose\":2,\"maxChoose\":0,\"options\":[{\"Red\":{\"price\":0}},{\"White\":{\"price\":1}},{\"Pesto\":{\"price\":2}}]},"
                + "{\"category\":\"Size\",\"minChoose\":1,\"maxChoose\":1,\"options\":[{\"Small\":{\"price\":0}}]}]").getOptionCategories();
        ItemOptionCategory extras = options.getCategory(0), sauce = options.getCategory(1);
        // Extras has minChoose 0, so the first failing category is Sauce.
        assertEquals("Sauce must choose 2 options", options.getFirstMinChooseError());
        sauce.toggleOption(0);
        // One choice of two is still short.
        assertEquals("Sauce must choose 2 options", options.getFirstMinChooseError());
        sauce.toggleOption(1);
        sauce.toggleOption(2);
        // maxChoose 0 means no upper limit.
        assertEquals(3, sauce.countSelected());
        // With Sauce met, the next failing category, Size, is reported.
        assertEquals("Size must choose 1 option", options.getFirstMinChooseError());
        options.getCategory(2).selectOnly(0);
        assertNull(options.getFirstMinChooseError());
        // Extras stop at 2; a deselect frees a place.
        extras.toggleOption(0);
        extras.toggleOption(1);
        extras.toggleOption(2);
        // The third pick is refused because Olives and Basil already fill the cap of 2.
        assertEquals(0, extras.getOptions().get(2).getQuantity());
        extras.toggleOption(0);
        extras.toggleOption(2);
        assertEquals(1, extras.getOptions().get(2).getQuantity());
        // Sauce 0 + 1 + 2 = 3, plus Basil 0.5 and Garlic 0.5 gives 4.0; Olives was deselected,
        // Small costs 0, and the item's base price of 3 is not part of this total.
        assertEquals(4.0, options.getTotalPrice(), 0.001);
    }
}
