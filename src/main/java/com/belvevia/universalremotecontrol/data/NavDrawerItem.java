package com.belvevia.universalremotecontrol.data;

/**
 * One entry of the navigation drawer. icon is a drawable resource id, or -1 for none.
 */
public class NavDrawerItem {
    private final String title;
    private final int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
