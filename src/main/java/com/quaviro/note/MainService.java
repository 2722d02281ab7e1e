package com.quaviro.note;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.ui.NoteActivity;
import com.quaviro.note.ui.ScreenActivity;
import com.quaviro.note.util.SyncManager;

/**
 * Started by MyApplication on every process start, and by a note's alarm with that note's key.
 * While it runs, ScreenActivity is shown when the screen goes off and closed when it comes on.
 */
public class MainService extends Service {
    private static final String CHANNEL_ID = "note_alarm";

    /**
     * Screen on and off broadcasts reach only receivers registered at run time, which is why this
     * one is registered in onCreate.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                ScreenActivity.start(context);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (ScreenActivity.instance != null) {
                    ScreenActivity.instance.finish();
                    // Cleared so a later screen-on does not finish the same activity a second
                    // time.
                    ScreenActivity.instance = null;
                }
            }
        }
    };

    /**
     * Scheduled alarms do not outlive the process, so every note's alarm is handed over again;
     * SyncManager skips the ones already past.
     */
    private void rescheduleAlarms() {
        for (Note note : NoteDao.getInstance().getAlarmNotes()) {
            SyncManager.getInstance().uploadNote(note);
        }
    }

    /**
     * Posts the note's text; a tap opens the note in NoteActivity, the same way the note list
     * does. A note deleted since its alarm was set shows nothing.
     */
    private void showNoteNotification(String key) {
        Note note = NoteDao.getInstance().getNoteByKey(key);
        if (note == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating one whose id already exists keeps the
        // settings the user gave it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(this, NoteActivity.class);
        intent.putExtra("note_key", note.key);
        intent.putExtra("folder_key", note.folderKey);
        // Needed to start an activity from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key's hash as request code gives each note its own PendingIntent;
        // FLAG_UPDATE_CURRENT puts this note's extras into it, and newer Android releases require
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, note.key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.edit_alarm)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(note.content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The same id for each note, so another alarm for that note replaces its earlier
        // notification instead of adding one.
        manager.notify(note.key.hashCode(), builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart under START_STICKY the intent is null; that, like a start with no key,
        // reschedules all alarms.
        String key = intent == null ? null : intent.getStringExtra("note_key");
        if (TextUtils.isEmpty(key)) {
            rescheduleAlarms();
        } else {
            showNoteNotification(key);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver still registered when the service
        // ends is leaked.
        unregisterReceiver(screenReceiver);
    }
}
