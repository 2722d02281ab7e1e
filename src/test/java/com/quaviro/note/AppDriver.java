package com.quaviro.note;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.db.NoteDbHelper;
import com.quaviro.note.db.Picture;
import com.quaviro.note.ui.NoteActivity;
import com.quaviro.note.ui.PasswordActivity;
import com.quaviro.note.ui.ScreenActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way its host and user do: launcher intent, permission grants, splash, lock.
 * Also resets the app's singletons, which outlive a Robolectric test while the Application is new.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static void reset() throws Exception {
        // The open database helper is closed first so its connection does not carry into the next
        // test.
        NoteDbHelper helper = (NoteDbHelper) staticField(NoteDbHelper.class, "instance").get(null);
        if (helper != null) {
            helper.close();
        }
        for (String name : new String[]{"com.quaviro.note.db.NoteDbHelper", "com.quaviro.note.db.NoteDao",
                "com.quaviro.note.util.AppSettings", "com.quaviro.note.data.SmsManager",
                "com.quaviro.note.util.SyncManager", "com.quaviro.note.util.SmsReader"}) {
            // Nulling each instance field makes the next getInstance build a new object on the
            // current Application. Each listed class must keep a static field with exactly this
            // name.
            staticField(Class.forName(name), "instance").set(null, null);
        }
        // The default bus keeps subscribers registered by earlier tests' activities, so it is
        // dropped too.
        staticField(EventBus.class, "defaultInstance").set(null, null);
        ScreenActivity.instance = null;
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and lets the app's worker threads finish, until the check holds. */
    public static void waitFor(Callable<Boolean> check) throws Exception {
        // A 10 second wall-clock limit. Polling every 10 ms gives worker threads time to run
        // between idles.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task now posted to the main thread, including ones posted by worker
            // threads since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(10);
        }
    }

    public static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs the tasks that fall due within the
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the app from its launcher intent and plays the host's part for the password screen
     * it asks for: grants the permissions as a user would and lets the splash finish. Returns the
     * password screen's controller while the lock is shown, else null after the result went back.
     */
    public static ActivityController<PasswordActivity> launch(ActivityController<MainActivity>[] out) {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The main controller goes back through out[0], since the return value is the password
        // controller.
        out[0] = main;
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<PasswordActivity> password =
                Robolectric.buildActivity(PasswordActivity.class, request.intent).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(password.get()).getLastRequestedPermission();
        // No request means the permissions were already held. A request is answered as fully
        // granted, both in the shadow app and in the screen's callback.
        if (asked != null) {
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            password.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        // 3500 ms of looper time runs well past the splash; after it the screen has finished
        // unless a lock is set.
        idleFor(3500);
        if (!password.get().isFinishing()) {
            return password;
        }
        // With no lock, the result is delivered to the main screen the way the system would
        // deliver it.
        returnResult(main, password, request.intent);
        return null;
    }

    /** Hands the finished password screen's result back to the main screen. */
    public static void returnResult(ActivityController<MainActivity> main,
            ActivityController<PasswordActivity> password, Intent request) {
        ShadowActivity shadow = shadowOf(password.get());
        shadowOf(main.get()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        password.pause().stop().destroy();
    }

    /** Starts the app with no lock set and waits until the folder rows show. */
    @SuppressWarnings("unchecked")
    public static MainActivity startMain() throws Exception {
        ActivityController<MainActivity>[] out = new ActivityController[1];
        if (launch(out) != null) {
            throw new AssertionError("lock screen shown");
        }
        final MainActivity main = out[0].get();
        waitFor(() -> !folderRows(main).isEmpty());
        return main;
    }

    /** The name and count texts of the folder rows the main screen shows, in screen order. */
    public static List<String> folderRows(Activity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = activity.findViewById(R.id.spring_list_view);
        // Laid out tall enough for every row; a requestLayout puts it back to its own size.
        int width = list.getWidth();
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            TextView num = row.findViewById(R.id.num);
            // Rows without a count text are skipped.
            if (name != null && num != null && num.getText().length() > 0) {
                rows.add(name.getText() + " " + num.getText());
            }
        }
        return rows;
    }

    /** Draws a pattern on the lock view with real touch events; cells are numbered 0..8. */
    public static void drawPattern(View lock, int... cells) {
        // Cell n sits at row n / 3 and column n % 3; cell 5, for example, is row 1, column 2, with
        // its centre at (2.5 w, 1.5 h).
        float w = lock.getWidth() / 3f;
        float h = lock.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * w;
            float y = (cells[i] / 3 + 0.5f) * h;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart, and the up comes 10 ms after the last move at the same
            // point. A jump between cells is sampled by LockPatternView.moveTo, so the cells in
            // between still count.
            lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, x, y, 0));
            if (i == cells.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or when a different activity was.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Writes a small PNG of the given width to the file and returns its path. */
    public static String image(File file, int width) throws IOException {
        // Creates any missing folders; the result is not checked, and a failure shows up when the
        // stream opens.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // 4 px tall; the differing widths tell the picture files apart.
            Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Stores a note in the default folder with the given number of pictures, their files written. */
    public static Note noteWithPictures(int count) throws IOException {
        Note note = new Note(System.currentTimeMillis(), "pictures", "n" + System.nanoTime(), "0", 0);
        NoteDao.getInstance().saveNote(note);
        for (int i = 0; i < count; i++) {
            // Each picture key includes the note's key, so keys from different notes never
            // collide.
            Picture picture = new Picture("p" + i + note.key, note.key);
            NoteDao.getInstance().savePicture(picture);
            image(new File(picture.getFilePath()), 8 + i);
            note.addPicture(picture);
        }
        return note;
    }

    /** Opens a stored note the way its list row does. */
    public static NoteActivity openNote(String key) {
        Intent intent = new Intent(app(), NoteActivity.class).putExtra("note_key", key).putExtra("folder_key", "0");
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    /** A read-only host provider: a test registers one that answers queries with its rows. */
    public abstract static class HostProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
