/*
 * Holds a downloaded menu: groups and items indexed by id, filled through addGroup and addItem
 * until onDownloadComplete locks it, after which further adds throw. buildHierarchy attaches each
 * group to its parent and collects groups with no parent as rootGroups, which stay empty until it
 * runs. reorderGroups then puts the roots in a given id order. selectedIndex tracks the chosen
 * root group, and when the roots are of type "MENU", the visible groups are the chosen menu's
 * children.
 */
package app.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Menu {
    private HashMap<String, GroupDetail> groupsById;
    private HashMap<String, ItemDetail> itemsById;
    private ArrayList<GroupDetail> rootGroups;
    private int selectedIndex;
    private boolean downloaded;

    public Menu() {
        groupsById = new HashMap<>(50);
        itemsById = new HashMap<>(150);
        rootGroups = new ArrayList<>();
        selectedIndex = 0;
        downloaded = false;
    }

    public void addGroup(GroupDetail group) {
        if(downloaded)
            throw new IllegalStateException("Menu is already downloaded");
        groupsById.put(group.getGroupId(), group);
    }

    public void addItem(ItemDetail itemDetail) {
        if(downloaded)
            throw new IllegalStateException("Menu is already downloaded");
        itemsById.put(itemDetail.getId(), itemDetail);
    }
    /**
     * Unlike the add methods, this still works after the download is complete.
     */
    public void clearItems() { itemsById.clear(); }
    /**
     * Throws when there are no root groups.
     */
    public GroupDetail getSelectedGroup() { return rootGroups.get(selectedIndex); }
    /**
     * downloaded is set before the empty check, so even an empty id list locks the menu, and a
     * second call throws.
     */
    public void onDownloadComplete(ArrayList<String> rootLevelGroupIds) {
        if(downloaded)
            throw new IllegalStateException("Menu is already downloaded");
        downloaded = true;
        if(rootLevelGroupIds.isEmpty()) {
            System.out.println("ERROR: downloadComplete() empty rootLevelGroupIds.");
            return;
        }
        printMenu();
    }

    public GroupDetail getGroupById(String id) {
        return groupsById.get(id);
    }

    /**
     * When the roots are "MENU" groups, this shows the chosen menu's child groups instead of the
     * roots.
     */
    public ArrayList<GroupDetail> getVisibleGroups() {
        if(isMenuRoot()) {
            return getSelectedGroup().getChildGroups();
        }
        return rootGroups;
    }

    public ItemDetail getItemById(String id) {
        return itemsById.get(id);
    }

    /**
     * Trims and ignores case on both names. When names repeat, which item is found depends on
     * HashMap iteration order. itemName must be non-null.
     */
    public ItemDetail findItemByName(String itemName){
        for(ItemDetail itemDetail: itemsById.values()) {
            if(itemDetail.name.trim().equalsIgnoreCase(itemName.trim())) {
                return itemDetail;
            }
        }
        return null;
    }

    public ArrayList<GroupDetail> getRootGroups() {
        return rootGroups;
    }

    /**
     * Only the first root group's type is checked.
     */
    public boolean isMenuRoot() {
        if(!rootGroups.isEmpty()) {
            String groupType = rootGroups.get(0).getGroupType();
            return groupType != null && groupType.equalsIgnoreCase("MENU");
        }
        return false;
    }

    public int getRootCount() { return rootGroups.size();}
    public void printMenu() {
        StringBuilder builder = new StringBuilder();
        for(GroupDetail detail:rootGroups) {
            detail.appendTo(builder);
            builder.append(System.lineSeparator());
        }
        System.out.println(builder.toString());
    }

    /**
     * Empties the items list of every group, not only the root groups.
     */
    public void clearAllSelections()
    {
        for(Map.Entry<String, GroupDetail> entry: groupsById.entrySet())
            entry.getValue().items.clear();
    }


    /**
     * For each target position i, the group with that id is swapped into slot i. Example: roots
     * [A,B,C] with ids [C,A] become [C,B,A], then [C,A,B]. Groups not named keep the remaining
     * slots, and a count mismatch is only logged.
     */
    public void reorderGroups(ArrayList<String> groupIds) {
        for(int i = 0; i<groupIds.size(); i++) {
            for(int j = 0; j<rootGroups.size(); j++) {
                if(rootGroups.get(j).getGroupId().equals(groupIds.get(i))) {
                    if(j != i && i<rootGroups.size()) {
                        Collections.swap(rootGroups, j, i);
                    }
                }
            }
        }
        if(groupIds.size() != rootGroups.size()) {
            System.out.println("ERROR: group count mismatch "+groupIds.size()+"!="+rootGroups.size()+"groupIds: "
                    +groupIds+" groupDetailArray:"+ rootGroups);
        }
    }

    /**
     * Root order follows HashMap iteration, which is why reorderGroups exists. A parent id that
     * cannot be found is logged, and that group becomes neither a child nor a root.
     */
    public void buildHierarchy() {
        rootGroups.clear();
        for(Map.Entry<String, GroupDetail> entry: groupsById.entrySet())
        {
            GroupDetail detail = entry.getValue();
            if(detail.getParentGroupId() != null) {
                GroupDetail parent = groupsById.get(detail.getParentGroupId());
                if(parent != null)
                    parent.addChildGroup(detail);
                else System.out.println("ERROR: unknown parentGroupId: "+ detail.getParentGroupId()
                        +" group: "+detail.getGroupName()+" groupId:"+detail.getGroupId()+" groupType: "+detail.getGroupType());
            }else{
                rootGroups.add(detail);
            }
        }
    }

    /**
     * The index is stored before the lookup, so an index out of range is kept even though the
     * lookup throws.
     */
    public GroupDetail selectGroup(int i) {
        this.selectedIndex = i;
        return rootGroups.get(i);
    }
}
