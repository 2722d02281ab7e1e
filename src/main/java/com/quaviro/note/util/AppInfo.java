package com.quaviro.note.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaviro.note.MyApplication;

public class AppInfo {

    /**
     * Whether this app has notification-listener access. The secure setting lists the enabled
     * listeners as component names separated by ':'; one of them must belong to this package.
     */
    public static boolean isNotificationEnabled() {
        Context context = MyApplication.getAppContext();
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // Null or empty means no app has listener access.
        if (TextUtils.isEmpty(listeners)) {
            return false;
        }
        for (String name : listeners.split(":")) {
            // The slash after the package name keeps a longer package such as com.quaviro.note2
            // from matching.
            if (name.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system screen where notification-listener access is granted.
     */
    public static void openNotificationSettings(Context context) {
        // This is the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS. No
        // FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        context.startActivity(intent);
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName() {
        Context context = MyApplication.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
