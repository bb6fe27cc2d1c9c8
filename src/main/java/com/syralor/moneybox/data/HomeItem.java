package com.syralor.moneybox.data;

/**
 * One entry of the home grid: its type (what a tap opens), icon and title.
 */
public class HomeItem {

    private int type;
    private int iconRes;
    private String title;

    public HomeItem(int type, int iconRes, String title) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
