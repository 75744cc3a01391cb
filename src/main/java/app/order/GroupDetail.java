/*
 * Models one menu group: its name, items, child groups and three sets of hours keyed by day name,
 * namely general open hours, pick-up hours and delivery hours. fromJson resets the object and
 * fills ids and hours from JSON. The tree itself is built afterward through addChildGroup and
 * addItem, and addChildGroup is the only place the parent link is set. Availability and hours text
 * follow that link upward: a group with no open hours of its own defers to its nearest ancestor.
 * appendTo prints the whole subtree as indented text.
 */
package app.order;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import app.api.AppUtils;
import app.api.BusinessHours;
import app.theme.AppConfig;
import app.order.Order.OrderType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetail {
    /**
     * Keyed by day name like openHours; an empty pickUpHours or deliveryHours map makes
     * getHoursFor fall back to openHours.
     */
    public  HashMap<String, String>   pickUpHours          = new HashMap<>();
    public  HashMap<String, String>   deliveryHours        = new HashMap<>();
    public  ArrayList<ItemDetail>     items                = new ArrayList<>();
    private String                    groupId;
    private String                    parentGroupId;
    /**
     * Set only by addChildGroup on the parent; reading parentGroupId from JSON does not set it.
     */
    private GroupDetail               parentGroup;
    private String                    groupType;
    private String                    groupName;
    private String                    groupDesc;
    private ArrayList<String>         itemIds              = new ArrayList<>();
    private ArrayList<String>         childGroupIds        = new ArrayList<>();
    private ArrayList<GroupDetail>    childGroups          = new ArrayList<>();
    private LocationDetail            locationDetail;
    private HashMap<String, String>   openHours            = new HashMap<>();

    public GroupDetail() {

    }

    public GroupDetail(JSONObject json) throws JSONException {
        fromJson(json);
    }

    /**
     * Recursive. The group name line carries the item count when there are items, items are
     * indented two spaces deeper and each child group four spaces deeper. A group with no name
     * still prints its items and children.
     */
    private void appendIndented(int indentSize, StringBuilder sb) {
        AppUtils.appendSpaces(indentSize, sb);
        if (groupName != null) {
            sb.append(groupName);
            if (!items.isEmpty()) {
                sb.append(" ( ").append(items.size()).append(" )");
            }
            sb.append(System.lineSeparator());
        }
        appendItems(indentSize, sb);
        for (GroupDetail childGroup : childGroups) {
            childGroup.appendIndented(indentSize + 4, sb);
        }
    }

    private void appendItems(int indentSize, StringBuilder sb) {
        for (ItemDetail item : items) {
            item.appendTo(indentSize + 2, sb);
        }
    }

    /**
     * Lets fromJson reuse an instance. It also drops parentGroup, so a re-parsed group has no hour
     * inheritance until it is added to a parent again.
     */
    private void clear() {
        this.groupId = null;
        this.parentGroupId = null;
        this.parentGroup = null;
        this.groupName = null;
        this.groupDesc = null;
        this.groupType = null;
        this.locationDetail = null;
        this.openHours.clear();
        this.pickUpHours.clear();
        this.deliveryHours.clear();
        this.itemIds.clear();
        this.items.clear();
        this.childGroupIds.clear();
        this.childGroups.clear();
    }

    /**
     * Links both directions; adding the same group twice lists it twice.
     */
    public void addChildGroup(GroupDetail childGroup) {
        childGroups.add(childGroup);
        childGroup.parentGroup = this;
    }

    public void addItem(ItemDetail itemDetail) {
        items.add(itemDetail);
    }

    public ArrayList<GroupDetail> getChildGroups() {
        return childGroups;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDisplayName() {
        String dayName = AppConfig.DAY_NAMES[AppUtils.getTodayIndex()];
        // Appends today's open hours on a new line, or nothing when today has no entry.
        String openHoursText = openHours.get(dayName) == null ? "" : "\n" + openHours.get(dayName);
        return getGroupName() + openHoursText;
    }

    public String getGroupType() {
        return groupType;
    }

    public int getItemCount() {
        return items.size();
    }

    public ArrayList<ItemDetail> getItems() {
        return items;
    }

    public String getOpenHoursToday() {
        int dayIndex = AppUtils.getTodayIndex();
        HashMap<String, String> hours = getOpenHours();
        // Returns "" only when there are no open hours at all; with hours but no entry for today
        // it returns null.
        return hours.size() > 0 ? hours.get(AppConfig.DAY_NAMES[dayIndex]) : "";
    }

    public HashMap<String, String> getOpenHours() {
        return openHours;
    }

    /**
     * Delivery and PickUp fall back to openHours when their own map is empty. DineIn and any other
     * type use pickUpHours with no fallback, so they can get an empty map.
     */
    public HashMap<String, String> getHoursFor(OrderType orderType) {
        switch (orderType) {
            case Delivery:
                return this.deliveryHours.isEmpty()
                        ? this.openHours
                        : this.deliveryHours;
            case PickUp:
                return this.pickUpHours.isEmpty()
                        ? this.openHours
                        : this.pickUpHours;
            case DineIn:
                return this.pickUpHours;
            default:
                return this.pickUpHours;
        }
    }

    public String getHoursText(String dayName, OrderType orderType) {
        // A group with no hours of its own shows its nearest ancestor's, as isAvailableAt follows
        // them.
        if ((this.openHours == null || this.openHours.isEmpty()) && this.parentGroup != null) {
            return this.parentGroup.getHoursText(dayName, orderType);
        }
        HashMap<String, String> hours = this.openHours != null ? getHoursFor(orderType) : null;
        if (hours == null) {
            return null;
        }
        return BusinessHours.findHoursEntry(dayName, hours);
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    public boolean isAvailableAt(final Calendar time, OrderType orderType) {
        if (this.openHours == null || this.openHours.isEmpty()) {
            // A root group with no open hours counts as always available. Only openHours decides
            // whether to defer, so a group holding just pick-up or delivery hours is judged by its
            // ancestors.
            return this.parentGroup == null || this.parentGroup.isAvailableAt(time, orderType);
        }
        return BusinessHours.isOpenAt(time, getHoursFor(orderType));
    }

    public void appendTo(StringBuilder sb) {
        appendIndented(0, sb);
    }

    public void fromJson(JSONObject groupDetail) throws JSONException {
        clear();

        // objectId and groupName are required and throw when absent; clear has already run by
        // then, so a failed parse leaves a partly reset group.
        groupId = groupDetail.getString("objectId");
        groupName = groupDetail.getString("groupName");
        groupDesc = groupDetail.optString("groupDesc");
        groupType = groupDetail.optString("groupType");
        boolean isHidden = groupDetail.has("hide") && groupDetail.optBoolean("hide");

        JSONObject parentGroupDetail = groupDetail.optJSONObject("parentGroup");
        if (parentGroupDetail != null) {
            // Only the id is kept; the parent object itself is linked later through addChildGroup.
            parentGroupId = parentGroupDetail.getString("objectId");
        }

        // A missing openHours, pickUpHours or deliveryHours object leaves its map empty, which
        // getHoursFor and the ancestor lookups treat as not set.
        JSONObject openHoursObj = groupDetail.optJSONObject("openHours");
        if (openHoursObj != null) {
            Iterator<String> it = openHoursObj.keys();
            while ((it.hasNext())) {
                String key = it.next();
                String value = openHoursObj.getString(key);
                openHours.put(key,value);
            }
        }

        JSONObject pickUpHoursObj = groupDetail.optJSONObject("pickUpHours");
        if (pickUpHoursObj != null) {
            Iterator<String> it = pickUpHoursObj.keys();
            while ((it.hasNext())) {
                String key = it.next();
                String value = pickUpHoursObj.getString(key);
                pickUpHours.put(key,value);
            }
        }

        JSONObject deliveryHoursObj = groupDetail.optJSONObject("deliveryHours");
        if (deliveryHoursObj != null) {
            Iterator<String> it = deliveryHoursObj.keys();
            while ((it.hasNext())) {
                String key = it.next();
                String value = deliveryHoursObj.getString(key);
                deliveryHours.put(key,value);
            }
        }

        // Item ids and child ids are stored as given; the items and child groups themselves arrive
        // through addItem and addChildGroup.
        JSONArray itemIdsArray = groupDetail.optJSONArray("itemIds");
        if (itemIdsArray != null) {
            for (int i = 0; i < itemIdsArray.length(); i++) {
                itemIds.add(itemIdsArray.getString(i));
            }
        }

        JSONArray childGroupIdsArray = groupDetail.optJSONArray("childGroupIds");
        if (childGroupIdsArray != null) {
            for (int i = 0; i < childGroupIdsArray.length(); i++) {
                childGroupIds.add(childGroupIdsArray.getString(i));
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GroupDetail{");
        sb.append("groupId='").append(groupId).append('\'');
        sb.append(", parentGroupId='").append(parentGroupId).append('\'');
        sb.append(", groupType='").append(groupType).append('\'');
        sb.append(", groupName='").append(groupName).append('\'');
        sb.append(", groupDesc='").append(groupDesc).append('\'');
        sb.append(", itemIds=").append(itemIds);
        sb.append(", childGroupIds=").append(childGroupIds);
        sb.append(", locationDetail=").append(locationDetail);
        sb.append(", openHours=").append(openHours);
        sb.append('}');
        return sb.toString();
    }
}
