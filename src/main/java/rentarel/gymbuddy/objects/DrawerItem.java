package rentarel.gymbuddy.objects;

/**
 * One row of a navigation drawer list: an icon drawable resource and a title.
 */
public class DrawerItem {
    private int icon;
    private String title;

    public DrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
