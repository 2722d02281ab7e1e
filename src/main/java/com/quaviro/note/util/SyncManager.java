package com.quaviro.note.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quaviro.note.MainService;
import com.quaviro.note.MyApplication;
import com.quaviro.note.db.Note;

/**
 * Hands a note's alarm to the system's AlarmManager. The alarm starts MainService with the note's
 * key, and MainService shows the reminder.
 */
public class SyncManager {
    private static SyncManager instance;

    public synchronized static SyncManager getInstance() {
        if (instance == null)
            instance = new SyncManager();

        return instance;
    }

    /**
     * Schedules the reminder at note.alarmTime when that is still to come and cancels it
     * otherwise. Each note has its own pending intent, told apart by the request code made from
     * its key, so setting it again replaces the earlier one.
     */
    public void uploadNote(Note note) {
        Context context = MyApplication.getAppContext();
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("note_key", note.key);
        // FLAG_UPDATE_CURRENT swaps in this intent's extras when a pending intent with the same
        // request code already exists; FLAG_IMMUTABLE keeps the receiving side from changing them.
        PendingIntent pendingIntent = PendingIntent.getService(context, note.key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm time at or before now, zero included, cancels the alarm instead of firing it at
        // once.
        if (note.alarmTime > System.currentTimeMillis()) {
            // set is inexact on newer platforms, so the reminder may arrive somewhat after
            // alarmTime.
            alarmManager.set(AlarmManager.RTC_WAKEUP, note.alarmTime, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }
}
