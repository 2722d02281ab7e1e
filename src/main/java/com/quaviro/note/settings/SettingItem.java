/*
 * Describes one settings row: its title, tips, icon resource, a viewType that picks its layout in
 * the adapter, and an action code from the constants below, which handleItemClick switches on. The
 * setters return this so a row can be built in one chained expression.
 */
package com.quaviro.note.settings;

public class SettingItem {

    /**
     * Each code must stay distinct because the adapter uses them as switch case labels.
     */
    public static final int PIN_SETTING = 0;
    public static final int SIZE_SETTING = 1;
    public static final int FEED_BACK = 2;
    public static final int ABOUT_US = 3;
    public static final int JOIN_QQ_GROUP = 4;
    public static final int GOOD_RATE_APP = 5;
    public static final int BACKUP = 6;
    public static final int THEME_SETTING = 7;
    public static final int OPEN_NOTIFICATION_SETTING = 8;
    public SettingItem(String title, int action, int iconRes) {
        this.title = title;
        this.action = action;
        this.iconRes = iconRes;
    }
    public String title;
    public String tips = "";
    public int action;
    public int iconRes;
    public int viewType;
    public SettingItem setViewType(int type){
        this.viewType = type;
        return this;
    }
    public SettingItem setTips(String tips) {
        this.tips = tips;
        return this;
    }
}
