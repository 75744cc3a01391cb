package app.common.order;

/**
 * One row of the navigation drawer: a title and an icon drawable.
 */
public class DrawerItem {
    private final String title;
    /**
     * A drawable resource id, handed to setImageResource by DrawerAdapter.
     */
    private final int iconRes;

    public DrawerItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
