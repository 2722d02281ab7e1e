/*
 * Builds the settings panel by inflating a layout into itself, filling a SettingAdapter with rows
 * in a fixed order and attaching it to the list. The notification row is added only if
 * notifications are off when the view is built; enabling them later does not remove the row.
 * refreshAdapter rebinds the rows, so the PIN switch reads the stored setting again, and
 * refreshAll also reapplies the title bar's theme.
 */
package com.quaviro.note.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaviro.note.R;
import com.quaviro.note.util.AppInfo;
import com.quaviro.note.widget.ThemeRelativeLayout;

public class SettingMenuView extends LinearLayout {
    private ThemeRelativeLayout titleView;
    private SettingAdapter adapter;
    public SettingMenuView(Context context) {
        this(context, null);
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.setting_activity, this);
        titleView = (ThemeRelativeLayout) findViewById(R.id.title);
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new SettingAdapter(getContext());
        // viewType 1 makes the adapter draw this row with a switch.
        adapter.addItem(new SettingItem(getContext().getString(R.string.open_pin), SettingItem.PIN_SETTING, R.drawable.password).setViewType(1).setTips(context.getString(R.string.open_pin_tips)));
        // This check runs only once here, so the row list reflects the state at construction.
        if(!AppInfo.isNotificationEnabled()) {
            adapter.addItem(new SettingItem(getContext().getString(R.string.notification_title), SettingItem.OPEN_NOTIFICATION_SETTING, R.drawable.edit_alarm).setTips(context.getString(R.string.access_notification_guide)));
        }
        adapter.addItem(new SettingItem(getContext().getString(R.string.theme_title), SettingItem.THEME_SETTING, R.drawable.theme));
        adapter.addItem(new SettingItem(getContext().getString(R.string.backup_title), SettingItem.BACKUP, R.drawable.backup_restore));
        adapter.addItem(new SettingItem(getContext().getString(R.string.size_title), SettingItem.SIZE_SETTING, R.drawable.size));
        adapter.addItem(new SettingItem(context.getString(R.string.feed_back), SettingItem.FEED_BACK, R.drawable.problem));
        adapter.addItem(new SettingItem(context.getString(R.string.app_rate), SettingItem.GOOD_RATE_APP, R.drawable.rate));
        adapter.addItem(new SettingItem(context.getString(R.string.about_us), SettingItem.ABOUT_US, R.drawable.about));

        // The adapter is attached after every row is added, so the list's first draw already has
        // all of them.
        listView.setAdapter(adapter);
    }

    public void refreshAdapter() {
        // Rebinding runs getView again, so the PIN switch shows the current stored setting after
        // the password screen returns.
        adapter.notifyDataSetChanged();
    }

    public void refreshAll() {
        // The title is re-themed first and the rows then redraw with the current settings.
        titleView.refreshTheme();
        adapter.notifyDataSetChanged();
    }
}
