/*
 * Checks that a menu built from group JSON lists its root groups in a given id order, nests each
 * group under its parent, puts items in the group they point to, and gives descendants the opening
 * hours of the nearest ancestor that has them. The menu helper builds each menu in the same steps,
 * and the test then reads the visible groups, children, items and hours. A second menu, whose
 * roots have type "MENU", checks that the visible list is the children of the selected root.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.order.Order.OrderType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Joins the group names with single spaces and trims the end, so each assertion compares one
     * string and an empty list gives "".
     */
    static String names(ArrayList<GroupDetail> groups) {
        StringBuilder sb = new StringBuilder();
        for (GroupDetail g : groups) sb.append(g.getGroupName()).append(' ');
        return sb.toString().trim();
    }

    /** Fills a menu as PaymentRequests.loadGroupAndItemDetails does. */
    static Menu menu(String groups, ArrayList<String> groupIds) throws Exception {
        // The steps run in a fixed order: all groups first, then the item, then the hierarchy,
        // then reordering by the id list, then the completion call with the same list.
        Menu menu = new Menu();
        org.json.JSONArray array = new org.json.JSONArray(groups);
        for (int i = 0; i < array.length(); i++) menu.addGroup(new GroupDetail(array.getJSONObject(i)));
        // The item points at grpBaked through groupDetailPointer, and both menus built in the test
        // have a group with that id for it to join.
        menu.addItem(new ItemDetail(new JSONObject("{\"objectId\":\"itmBaked\",\"itemName\":\"Lasagna\",\"itemPrice\":16,"
                + "\"groupDetailPointer\":{\"objectId\":\"grpBaked\"}}"), menu));
        menu.buildHierarchy();
        menu.reorderGroups(groupIds);
        menu.onDownloadComplete(groupIds);
        return menu;
    }

    @Test
    public void rootsFollowTheConfigOrderChildrenSitUnderTheirParentAndInheritItsHours() throws Exception {
        // Only the three roots appear in the id list. Baked sits under Pasta and Oven under Baked,
        // and neither has hours of its own, while Pasta is open 11:00-15:00 on Sunday and Monday.
        Menu menu = menu("[{\"objectId\":\"grpDrinks\",\"groupName\":\"Drinks\"},{\"objectId\":\"grpPasta\",\"groupName\":\"Pasta\","
                + "\"openHours\":{\"Sunday\":\"11:00-15:00\",\"Monday\":\"11:00-15:00\"}},{\"objectId\":\"grpApps\",\"groupName\":\"Apps\"},"
                + "{\"objectId\":\"grpBaked\",\"groupName\":\"Baked\",\"parentGroup\":{\"objectId\":\"grpPasta\"}},"
                + "{\"objectId\":\"grpOven\",\"groupName\":\"Oven\",\"parentGroup\":{\"objectId\":\"grpBaked\"}}]",
                new ArrayList<>(Arrays.asList("grpApps", "grpPasta", "grpDrinks")));
        // The JSON order is Drinks, Pasta, Apps, but the visible roots follow the id list. Baked
        // and Oven are left out because they have parents.
        assertEquals("Apps Pasta Drinks", names(menu.getVisibleGroups()));
        GroupDetail pasta = menu.getGroupById("grpPasta");
        // Only direct children are listed: Oven hangs under Baked, not under Pasta.
        assertEquals("Baked", names(pasta.getChildGroups()));
        GroupDetail baked = menu.getGroupById("grpBaked");
        assertEquals("Lasagna", baked.getItems().get(0).getName());
        // The minute is not set, so it is whatever the current minute is. Any minute of hour 12
        // falls inside 11:00-15:00 and any minute of hour 16 falls outside.
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        sunday.set(Calendar.HOUR_OF_DAY, 12);
        assertTrue(baked.isAvailableAt(sunday, OrderType.PickUp));
        sunday.set(Calendar.HOUR_OF_DAY, 16);
        assertFalse(baked.isAvailableAt(sunday, OrderType.PickUp));
        assertEquals("11:00-15:00", baked.getHoursText("Sunday", OrderType.PickUp));
        // Oven is two levels below Pasta and still reports Pasta's hours, so the hours pass
        // through Baked.
        assertEquals("11:00-15:00", menu.getGroupById("grpOven").getHoursText("Sunday", OrderType.PickUp));
        // Apps has no hours and no parent, yet it counts as available at 16:00 on Sunday.
        assertTrue(menu.getGroupById("grpApps").isAvailableAt(sunday, OrderType.PickUp));

        // A "MENU" root shows the children of the selected root instead of the roots.
        menu = menu("[{\"objectId\":\"grpDinner\",\"groupName\":\"Dinner\",\"groupType\":\"MENU\"},{\"objectId\":\"grpLunch\",\"groupName\":\"Lunch\","
                + "\"groupType\":\"MENU\"},{\"objectId\":\"grpPasta\",\"groupName\":\"Pasta\",\"parentGroup\":{\"objectId\":\"grpLunch\"}},"
                + "{\"objectId\":\"grpBaked\",\"groupName\":\"Baked\",\"parentGroup\":{\"objectId\":\"grpDinner\"}}]",
                new ArrayList<>(Arrays.asList("grpLunch", "grpDinner")));
        // Both roots have type "MENU". Before any selection the visible list is Lunch's child
        // Pasta (Lunch is first in the id list); selecting index 1 switches to Dinner's child
        // Baked.
        assertEquals("Pasta", names(menu.getVisibleGroups()));
        menu.selectGroup(1);
        assertEquals("Baked", names(menu.getVisibleGroups()));
    }
}
