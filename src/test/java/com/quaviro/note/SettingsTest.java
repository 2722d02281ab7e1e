/*
 * Exercises the main screen's settings drawer and tip banner, plus the archive extraction helper.
 * settingRow lays the drawer list out at a fixed size so every row exists as a child, and
 * tapSetting builds on it. Outcomes are checked through toasts, recorded intents, stored settings
 * and the folder rows read by AppDriver. Backup tests write and read an archive on external
 * storage, while the unzip test works only inside a JUnit temporary folder. AppDriver.reset()
 * between phases gives a fresh start, so settings and tips are read again.
 */
package com.quaviro.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.note.db.NoteDao;
import com.quaviro.note.ui.AboutActivity;
import com.quaviro.note.ui.BackUpActivity;
import com.quaviro.note.ui.NoteActivity;
import com.quaviro.note.ui.NoteListActivity;
import com.quaviro.note.ui.PasswordActivity;
import com.quaviro.note.ui.ThemeActivity;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.util.ZipUtils;
import com.quaviro.note.widget.AutoViewPager;
import com.quaviro.note.widget.TipItemView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    /** The settings drawer's row with this title, laid out in full; null when not offered. */
    static View settingRow(Activity main, int title) {
        ListView list = main.findViewById(R.id.list_view);
        // A ListView creates children only for rows that fit, so a 480 by 4000 px layout makes
        // every drawer row a child before the search; rows beyond that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name.getText().toString().equals(main.getString(title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void tapSetting(MainActivity main, int title) {
        // Opens the drawer first; if the row is not offered, settingRow returns null and the click
        // throws a NullPointerException.
        main.findViewById(R.id.menu).performClick();
        settingRow(main, title).performClick();
    }

    static int colorOf(Activity activity) {
        // Only works while the title background is a ColorDrawable; any other background fails the
        // cast.
        return ((ColorDrawable) activity.findViewById(R.id.title).getBackground()).getColor();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForToast(Activity activity, int text) throws Exception {
        // Polls until the most recent toast carries exactly this string.
        AppDriver.waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void themeColour() throws Exception {
        MainActivity main = AppDriver.startMain();
        tapSetting(main, R.string.theme_title);
        ThemeActivity theme = AppDriver.started(main, ThemeActivity.class);
        ((ViewGroup) theme.findViewById(R.id.color_list)).getChildAt(4).performClick();
        assertEquals(0xffef5350, AppSettings.getInstance().getThemeColor());
        assertEquals(0xffef5350, colorOf(theme));
        assertEquals(0xffef5350, colorOf(main));
    }

    @Test
    public void backupAndRestore() throws Exception {
        MainActivity main = AppDriver.startMain();
        List<String> before = AppDriver.folderRows(main);
        tapSetting(main, R.string.backup_title);
        BackUpActivity backup = AppDriver.started(main, BackUpActivity.class);
        // An archive that cannot be written is reported as a failed backup.
        File zip = new File(Environment.getExternalStorageDirectory(), "bingo_note_backup.zip");
        zip.mkdirs();
        backup.findViewById(R.id.backup).performClick();
        waitForToast(backup, R.string.backup_failed);
        // Removing the directory frees the path, so the second backup can write the archive.
        zip.delete();
        backup.findViewById(R.id.backup).performClick();
        waitForToast(backup, R.string.backup_success);
        try (ZipFile archive = new ZipFile(zip)) {
            // Only the database entry is checked; the archive is closed by try-with-resources.
            assertNotNull(archive.getEntry("bingo_note.db"));
        }
        // A folder made after the backup is gone once the backup is restored.
        main.findViewById(R.id.add_folder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_edit)).setText("旅行");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Folder rows read as name then note count, so the new empty folder shows with 0.
        AppDriver.waitFor(() -> AppDriver.folderRows(main).contains("旅行 0条"));
        backup.findViewById(R.id.restore).performClick();
        // Restore has finished once the folder rows match the list read before the backup.
        AppDriver.waitFor(() -> AppDriver.folderRows(main).equals(before));
        waitForToast(backup, R.string.restore_success);
    }

    @Test
    public void otherSettingsRows() throws Exception {
        MainActivity main = AppDriver.startMain();
        tapSetting(main, R.string.feed_back);
        // Feedback opens a SENDTO mailto intent and rating opens a market VIEW intent for the
        // app's package; both are only recorded.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@notes.example", mail.getDataString());
        tapSetting(main, R.string.app_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.quaviro.note", rate.getDataString());
        tapSetting(main, R.string.about_us);
        AboutActivity about = AppDriver.started(main, AboutActivity.class);
        // The About screen shows the app name and the version line.
        assertEquals("便签", text(about, R.id.app_name));
        assertEquals("版本 1.0", text(about, R.id.version));
        tapSetting(main, R.string.notification_title);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
        // Once access is granted the row is no longer offered.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                "com.quaviro.note/com.quaviro.note.service.NoteNotificationService");
        // A fresh start makes the drawer read the listener setting again, so settingRow finds no
        // notification row and returns null.
        AppDriver.reset();
        assertNull(settingRow(AppDriver.startMain(), R.string.notification_title));
    }

    /** The banner's tip page with this title, turning the banner page by page to find it. */
    static TipItemView tip(AutoViewPager pager, int title) {
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Each page is selected without smooth scrolling, then every pager child's first child
            // is checked by type and title; null is returned after all pages fail to match.
            pager.setCurrentItem(page, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View view = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
                if (view instanceof TipItemView && ((TextView) view.findViewById(R.id.title)).getText()
                        .toString().equals(pager.getContext().getString(title))) {
                    return (TipItemView) view;
                }
            }
        }
        return null;
    }

    static AutoViewPager banner(MainActivity main) {
        AppDriver.folderRows(main);
        return main.findViewById(R.id.viewPager);
    }

    @Test
    public void tipsBanner() throws Exception {
        MainActivity main = AppDriver.startMain();
        AutoViewPager pager = banner(main);
        // pages counts the tips offered now; after the PIN tip is dismissed, one fewer is
        // expected.
        int pages = pager.getAdapter().getCount();
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());
        // The banner turns a page on the timer, and after the last page back to the first.
        AppDriver.idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        // With a 3000 ms interval, the first wait moves page 0 to 1; pages - 1 more turns pass the
        // last page and wrap to 0, e.g. with 3 pages 1 → 2 → 0.
        AppDriver.idleFor(3000 * (pages - 1));
        assertEquals(0, pager.getCurrentItem());
        // It stands still while the screen is paused and turns again once it is resumed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        AppDriver.idleFor(3000);
        assertEquals(0, pager.getCurrentItem());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        // Before a note is saved only the PIN tip is offered; its action opens the pattern setup.
        assertNull(tip(pager, R.string.tips_backup_title));
        // The PIN tip's action opens pattern setup with the new-pattern prompt; its next button
        // then dismisses the tip, and a rebuilt banner has one page fewer.
        tip(pager, R.string.open_pin).findViewById(R.id.go_to_backup).performClick();
        PasswordActivity setup = AppDriver.started(main, PasswordActivity.class);
        assertEquals(setup.getString(R.string.pattern_set_new), text(setup, R.id.tips));
        tip(pager, R.string.open_pin).findViewById(R.id.next).performClick();
        AppDriver.waitFor(() -> banner(main).getAdapter().getCount() == pages - 1);
        assertNull(tip(pager, R.string.open_pin));

        // With a note saved, the next start offers the backup tip, and the PIN tip stays hidden.
        ArrayList<View> folder = new ArrayList<>();
        // The default folder is found by its label text, and the label's parent row is clicked.
        main.findViewById(R.id.spring_list_view).findViewsWithText(folder, "默认", View.FIND_VIEWS_WITH_TEXT);
        ((View) folder.get(0).getParent()).performClick();
        NoteListActivity notes = AppDriver.started(main, NoteListActivity.class);
        notes.findViewById(R.id.add_note).performClick();
        NoteActivity note = AppDriver.started(notes, NoteActivity.class);
        ((EditText) note.findViewById(R.id.edit)).setText("买菜");
        note.findViewById(R.id.save).performClick();
        // Two notes in total means the new note was stored next to the one already present.
        AppDriver.waitFor(() -> NoteDao.getInstance().getAllNotes().size() == 2);
        AppDriver.reset();
        MainActivity next = AppDriver.startMain();
        pager = banner(next);
        assertNull(tip(pager, R.string.open_pin));
        tip(pager, R.string.tips_backup_title).findViewById(R.id.go_to_backup).performClick();
        AppDriver.started(next, BackUpActivity.class);
    }

    @Test
    public void unzipRefusesEntriesOutsideTarget() throws Exception {
        File zip = temp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Four one-byte entries: a name climbing out of the target with .., a plain file, a
            // folder entry, and a file under sub/deep, a folder with no entry of its own.
            for (String name : new String[]{"../outside.txt", "inside.txt", "sub/", "sub/deep/file.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        File target = temp.newFolder("target");
        // unzip still reports success after leaving out the .. entry, and nothing lands beside the
        // target.
        assertTrue(ZipUtils.unzip(zip, target.getPath()));
        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
        assertTrue(new File(target, "inside.txt").exists());
        // Folder entries and entries in folders not yet made are written too.
        assertTrue(new File(target, "sub/deep/file.txt").isFile());
        // An entry that cannot be written is reported.
        File blocked = temp.newFolder("blocked");
        // A directory already sitting at inside.txt keeps that entry from being written, so unzip
        // returns false.
        new File(blocked, "inside.txt").mkdir();
        assertFalse(ZipUtils.unzip(zip, blocked.getPath()));
    }

    @Test
    public void restoreWithoutBackupChangesNothing() throws Exception {
        MainActivity main = AppDriver.startMain();
        List<String> before = AppDriver.folderRows(main);
        tapSetting(main, R.string.backup_title);
        BackUpActivity backup = AppDriver.started(main, BackUpActivity.class);
        backup.findViewById(R.id.restore).performClick();
        waitForToast(backup, R.string.no_backup_file);
        // Idling after the toast gives any restore work time to run before the folder rows are
        // compared.
        AppDriver.idleFor(1000);
        assertEquals(before, AppDriver.folderRows(main));
    }
}
