/*
 * Exercises notes end to end: listing and searching a folder, writing, editing and deleting notes
 * with their pictures, alarms with their notifications, text size, time labels and the DAO on its
 * own. Notes are seeded straight through NoteDao with random keys. Screens are built with
 * Robolectric, and rows lays each list out at a fixed size so its children can be read. Tests that
 * depend on the wall clock shift the default time zone with clockAt. tearDown restores the zone
 * saved in setUp, since TimeZone.setDefault affects the whole JVM. show waits for the app's worker
 * threads before idling the main looper, because NoteListActivity fills its rows from such a
 * thread.
 */
package com.quaviro.note;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.db.Picture;
import com.quaviro.note.ui.NoteActivity;
import com.quaviro.note.ui.NoteListActivity;
import com.quaviro.note.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import static com.quaviro.note.AppDriver.app;
import static com.quaviro.note.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    /**
     * Durations are in milliseconds, to match System.currentTimeMillis and the stored note times.
     */
    private static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static Note note(String folder, String content, long time) {
        // Constructor order as used here is creation time, content, key, folder key and alarm
        // time; 0 means no alarm. The dashes are stripped from the random UUID, giving a
        // 32-character key that is unique per call.
        Note note = new Note(time, content, UUID.randomUUID().toString().replace("-", ""), folder, 0);
        NoteDao.getInstance().saveNote(note);
        return note;
    }

    private static File picture(Note note) throws Exception {
        // The picture is recorded under the note's key, and an empty file is created at its path
        // so deletion tests can check whether the file still exists.
        Picture picture = new Picture(UUID.randomUUID().toString().replace("-", ""), note.key);
        NoteDao.getInstance().savePicture(picture);
        File file = new File(picture.getFilePath());
        new FileOutputStream(file).close();
        return file;
    }

    /** A zone in which it is now the given hour, on the dot. */
    private static void clockAt(long now, int hour) {
        // The offset is hour*HOUR - now % DAY, so local time is now % DAY + offset = hour*HOUR.
        // For example, with now % DAY at 5 h and hour 12 the offset is +7 h and local time reads
        // 12:00 exactly. The offset stays within ±24 h, about 8.6e7 ms, so the int cast cannot
        // overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * HOUR - now % DAY), "test"));
    }

    /** Lays the list out and returns its rows holding the given view. */
    private static List<View> rows(Activity activity, int listId, int id) {
        ViewGroup list = activity.findViewById(listId);
        // An exact 480 by 4000 pixel size is tall enough that every seeded row is laid out as a
        // child and none is recycled away.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that contain the given view id count, so header and empty views drop
            // out.
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static View row(Activity activity, int listId, int id, String text) {
        for (View row : rows(activity, listId, id)) {
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> column(Activity list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list, R.id.spring_list_view, R.id.content)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits until the note list shows exactly these contents, in this order. */
    private static void await(Activity list, String... contents) throws Exception {
        // The list is re-read on each poll, so rows that appear later are seen once they are laid
        // out.
        waitFor(() -> Arrays.asList(contents).equals(column(list, R.id.content)));
    }

    private static ActivityController<NoteListActivity> openFolder(MainActivity main, String name) throws Exception {
        row(main, R.id.spring_list_view, R.id.name, name).performClick();
        // Clicking a folder starts NoteListActivity for a result, and show builds that activity
        // from the same intent.
        return show(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    private static ActivityController<NoteListActivity> show(Intent intent) throws Exception {
        ActivityController<NoteListActivity> list = Robolectric.buildActivity(NoteListActivity.class, intent).setup();
        // The notes load on a worker thread of the app; its rows are posted when it ends.
        waitFor(() -> {
            // Any live thread whose class name starts with the app's package prefix counts as
            // still loading, so the wait ends only when none remain.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("com.quaviro")) {
                    return false;
                }
            }
            return true;
        });
        // Idling the main looper applies the rows the finished worker posted.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static NoteActivity openNote(NoteListActivity list, String content) throws Exception {
        await(list, content);
        // await has just confirmed that exactly this one note is listed, so the first row is the
        // note to open.
        rows(list, R.id.spring_list_view, R.id.content).get(0).performClick();
        return AppDriver.started(list, NoteActivity.class);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // The tap at (5, 5) is a down event followed by an up event 50 ms later. After it the test
        // uses the save button, which was hidden while the note was only shown.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog sizeDialog(MainActivity main) {
        main.findViewById(R.id.menu).performClick();
        // The text size dialog is reached by opening the drawer and clicking the settings row that
        // carries that label.
        row(main, R.id.list_view, R.id.name, "字体大小").performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the positive button's handler posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noteList() throws Exception {
        long now = System.currentTimeMillis();
        // The notes are inserted out of time order; the list must show newest first, so "new plan"
        // at now-1000 comes before "mid idea" at now-2000.
        note("1", "old plan", now - 3000);
        note("1", "new plan", now - 1000);
        note("1", "mid idea", now - 2000);
        NoteListActivity list = openFolder(AppDriver.startMain(), "工作").get();
        assertEquals("工作", text(list, R.id.folder_name));
        await(list, "new plan", "mid idea", "old plan");
        ((EditText) list.findViewById(R.id.search)).setText("plan");
        await(list, "new plan", "old plan");
        ((EditText) list.findViewById(R.id.search)).setText("nothing");
        await(list);
        // With no matching notes, the empty view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void writeNote() throws Exception {
        MainActivity main = AppDriver.startMain();
        ActivityController<NoteListActivity> list = openFolder(main, "工作");
        list.get().findViewById(R.id.add_note).performClick();
        NoteActivity editor = AppDriver.started(list.get(), NoteActivity.class);
        editor.findViewById(R.id.save).performClick();
        // Saving empty content is refused with a toast, and the editor stays open for the text
        // that follows.
        assertEquals("便签内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edit)).setText("buy milk");
        editor.findViewById(R.id.save).performClick();
        await(list.get(), "buy milk");
        assertEquals("buy milk", NoteDao.getInstance().getNotesInFolder("1").get(0).content);
        // Back sets the list's result code, and receiveResult passes that code to the main screen,
        // which must then show one note in the folder.
        list.get().onBackPressed();
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list.get()).getResultCode(), null);
        waitFor(() -> AppDriver.folderRows(main).contains("工作 1条"));
    }

    @Test
    public void editNote() throws Exception {
        Note note = note("1", "call mom", System.currentTimeMillis());
        NoteListActivity list = openFolder(AppDriver.startMain(), "工作").get();
        NoteActivity editor = openNote(list, "call mom");
        EditText edit = editor.findViewById(R.id.edit);
        assertEquals("call mom", edit.getText().toString());
        // An existing note opens with the save button hidden until its text is tapped.
        assertEquals(View.GONE, editor.findViewById(R.id.save).getVisibility());
        tap(edit);
        edit.setText("call dad");
        editor.findViewById(R.id.save).performClick();
        await(list, "call dad");
        assertEquals("call dad", NoteDao.getInstance().getNoteByKey(note.key).content);
        tap(edit);
        edit.setText("call nobody");
        // Backing out with unsaved text asks for confirmation. Confirming finishes the editor, and
        // the stored content stays at the last save.
        editor.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内容还没有保存，确定放弃吗？", shadowOf(discard).getMessage().toString());
        ok(discard);
        assertTrue(editor.isFinishing());
        assertEquals("call dad", NoteDao.getInstance().getNoteByKey(note.key).content);
    }

    @Test
    public void deleteNotes() throws Exception {
        long now = System.currentTimeMillis();
        Note gone = note("1", "with picture", now);
        note("1", "keep me", now - 1000);
        File file = picture(gone);
        NoteListActivity list = openFolder(AppDriver.startMain(), "工作").get();
        await(list, "with picture", "keep me");
        // A long click selects the row, and in that mode the add_note button asks to delete the
        // selection.
        rows(list, R.id.spring_list_view, R.id.content).get(0).performLongClick();
        list.findViewById(R.id.add_note).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        await(list, "keep me");
        assertNull(NoteDao.getInstance().getNoteByKey(gone.key));
        // Deleting the note also deletes its picture file from disk.
        assertFalse(file.exists());
        list.findViewById(R.id.edit).performClick();
        // With selection mode entered through the edit button and nothing selected, the delete is
        // refused with a toast and the remaining note stays.
        list.findViewById(R.id.add_note).performClick();
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        assertEquals(1, NoteDao.getInstance().getNotesInFolder("1").size());
    }

    @Test
    // Native graphics: the legacy NumberPicker shadow keeps displayed values from the text box.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noteAlarm() throws Exception {
        Note note = note("1", "dentist", System.currentTimeMillis());
        NoteActivity editor = openNote(openFolder(AppDriver.startMain(), "工作").get(), "dentist");
        editor.findViewById(R.id.alarm).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker day = picker.findViewById(R.id.month);
        // Day value 1 is the next day, and the assertion below checks that it is labelled with
        // tomorrow's date.
        day.setValue(1);
        // The day column's box shows the formatter's label for the chosen day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The picker's text box has a framework id, so it is looked up in the system resources
        // rather than the app's R.
        EditText box = day.findViewById(android.content.res.Resources.getSystem()
                .getIdentifier("numberpicker_input", "id", "android"));
        assertEquals(new SimpleDateFormat("MM月dd日").format(tomorrow.getTime()), box.getText().toString());
        picker.findViewById(R.id.ok_action).performClick();
        long time = NoteDao.getInstance().getNoteByKey(note.key).alarmTime;
        // A day ahead means the saved alarm is more than 23 hours away, whatever hour and minute
        // the picker started on.
        assertTrue(time > System.currentTimeMillis() + 23 * HOUR);
        assertEquals(new SimpleDateFormat("MM月dd日 HH:mm 提醒").format(time), text(editor, R.id.alarm));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());
        // Clearing the started services leaves the service started by the alarm's PendingIntent as
        // the next one.
        shadowOf(app()).clearStartedServices();
        alarm.operation.send();
        // The service is built from the very intent the alarm sent, with start id 1, and posts the
        // notification checked below.
        Robolectric.buildService(MainService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("dentist", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        NoteActivity opened = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        assertEquals("dentist", text(opened, R.id.edit));
        // Fired, the alarm is gone; after a restart MainService's plain start sets it again.
        assertNull(alarms.peekNextScheduledAlarm());
        // A start with no intent reschedules the still-pending alarm at the same trigger time.
        Robolectric.buildService(MainService.class).create().startCommand(0, 2);
        assertEquals(time, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void textSize() throws Exception {
        MainActivity main = AppDriver.startMain();
        AlertDialog dialog = sizeDialog(main);
        SeekBar bar = dialog.findViewById(R.id.firstBar);
        TextView preview = dialog.findViewById(R.id.text);
        // The seek bar opens at progress 20 before any size has been chosen.
        assertEquals(20, bar.getProgress());
        bar.setProgress(50);
        // Progress 50 selects the size labelled "大", and the preview text is set to 22 sp, scaled
        // by the display's scaledDensity.
        assertEquals("大", preview.getText().toString());
        float sp = main.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(22 * sp, preview.getTextSize(), 0.01f);
        ok(dialog);
        // Confirming stores 22 in AppSettings, and a newly opened editor uses that size.
        assertEquals(22f, AppSettings.getInstance().getTextSize(), 0f);
        NoteListActivity list = openFolder(main, "工作").get();
        list.findViewById(R.id.add_note).performClick();
        NoteActivity editor = AppDriver.started(list, NoteActivity.class);
        assertEquals(22 * sp, ((EditText) editor.findViewById(R.id.edit)).getTextSize(), 0.01f);
    }

    @Test
    public void noteTimeShowsByAge() throws Exception {
        long now = System.currentTimeMillis();
        clockAt(now, 12);
        // The note stays two days away and in the current calendar year. It goes back two days
        // unless today is the first or second day of the year, in which case it goes forward two
        // days.
        long sameYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 2 ? now - 2 * DAY : now + 2 * DAY;
        note("1", "a", now - 10000);
        note("1", "b", now - 59 * MINUTE);
        // With local time at 12:00, a note from 61 minutes ago falls at 10:59 today and is shown
        // by its clock time. The note from 59 minutes ago still gets a minutes-ago label.
        note("1", "c", now - 61 * MINUTE);
        note("1", "d", sameYear);
        note("1", "e", now - 400 * DAY);
        // The list is opened straight from an intent carrying folder key "1", without going
        // through the main screen.
        Intent intent = new Intent(app(), NoteListActivity.class).putExtra("key", "1");
        NoteListActivity list = show(intent).get();
        waitFor(() -> column(list, R.id.time).size() == 5);
        // Sets are compared because only the labels matter here, not the order in which the rows
        // show them.
        assertEquals(new HashSet<>(Arrays.asList("刚刚", "59分钟前", "10:59",
                new SimpleDateFormat("MM-dd").format(sameYear),
                new SimpleDateFormat("yyyy-MM-dd").format(now - 400 * DAY))),
                new HashSet<>(column(list, R.id.time)));
    }

    @Test
    public void noteFilterIgnoresCaseAndClearShowsAll() throws Exception {
        long now = System.currentTimeMillis();
        note("1", "Buy MILK", now);
        note("1", "walk dog", now - 1000);
        NoteListActivity list = show(new Intent(app(), NoteListActivity.class).putExtra("key", "1")).get();
        EditText search = list.findViewById(R.id.search);
        // Lower-case "milk" finds "Buy MILK", so the note filter ignores case.
        search.setText("milk");
        await(list, "Buy MILK");
        // Clearing the search restores both notes and empties the search text.
        list.findViewById(R.id.clear_search).performClick();
        await(list, "Buy MILK", "walk dog");
        assertEquals("", search.getText().toString());
    }

    @Test
    public void saveNoteTwiceKeepsOneRowAndDeleteNoteTakesItsPictures() throws Exception {
        NoteDao dao = NoteDao.getInstance();
        Note note = note("2", "first", 1);
        note.content = "second";
        // Saving a note with an existing key updates that row instead of inserting a second one.
        dao.saveNote(note);
        assertEquals(1, dao.getNotesInFolder("2").size());
        assertEquals("second", dao.getNotesInFolder("2").get(0).content);
        Note other = note("2", "other", 2);
        // The note gets two pictures and the other note one. Deleting the note must remove only
        // its own two files and picture records.
        File one = picture(note), two = picture(note), kept = picture(other);
        dao.deleteNote(note);
        assertFalse(one.exists() || two.exists());
        assertTrue(kept.exists());
        assertTrue(dao.getPicturesOfNote(note.key).isEmpty());
        assertEquals(1, dao.getPicturesOfNote(other.key).size());
    }

    @Test
    public void textSizeReopensAtSameProgress() throws Exception {
        MainActivity main = AppDriver.startMain();
        AlertDialog dialog = sizeDialog(main);
        ((SeekBar) dialog.findViewById(R.id.firstBar)).setProgress(22);
        ok(dialog);
        assertEquals(22, ((SeekBar) sizeDialog(main).findViewById(R.id.firstBar)).getProgress());
    }

    @Test
    public void alarmReopensOnItsCalendarDay() throws Exception {
        long now = System.currentTimeMillis();
        // With local time at 20:00, the alarm twelve hours ahead falls at 08:00 the next day, so
        // the picker opens on day 1, hour 8.
        clockAt(now, 20);
        Note note = new Note(now, "train", "k1", "0", now + 12 * HOUR);
        NoteDao.getInstance().saveNote(note);
        NoteActivity editor = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app(), NoteActivity.class).putExtra("note_key", "k1")).setup().get();
        editor.findViewById(R.id.alarm).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(1, ((NumberPicker) picker.findViewById(R.id.month)).getValue());
        assertEquals(8, ((NumberPicker) picker.findViewById(R.id.hour)).getValue());
        // Confirming without any change keeps the stored alarm at exactly now + 12 h.
        picker.findViewById(R.id.ok_action).performClick();
        assertEquals(now + 12 * HOUR, NoteDao.getInstance().getNoteByKey("k1").alarmTime);
    }
}
