/*
 * Receives the system's notification listener callbacks for connecting, posting and removal, and
 * passes each one straight to the base class with no further handling.
 */
package com.quaviro.note.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NoteNotificationService extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
