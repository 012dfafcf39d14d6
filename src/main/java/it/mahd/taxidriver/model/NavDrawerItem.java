package it.mahd.taxidriver.model;

/**
 * One entry of the navigation drawer.
 */
public class NavDrawerItem {

    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Drawable resource id.
     */
    public int getIcon() {
        return icon;
    }
}
