/*
 * Drives the main screen's folder list: first start, search, create, rename, delete, drag reorder,
 * back-to-exit and name checks. Each test checks both the rows on screen and the rows in
 * bingo_note.db. Every test starts from AppDriver.reset and AppDriver.startMain. Dialogs are
 * reached as the latest AlertDialog and popup menus as the application's latest popup window, so
 * name and menu must run right after the click that opens them. assertRows waits through
 * AppDriver.waitFor for the rows to match and then falls back to assertEquals, so a timeout
 * reports both lists. stored reads the database file on its own read-only connection, so persisted
 * changes are seen apart from the screen.
 */
package com.quaviro.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quaviro.note.AppDriver.app;
import static com.quaviro.note.AppDriver.folderRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * Rows are sorted by position, with _id breaking ties, so a reorder shows up only when the
     * saved positions change.
     */
    private static final String FOLDERS = "SELECT name FROM folder_tab ORDER BY position, _id";
    /**
     * Row text is the folder name followed by its note count; after a first start only the first
     * folder holds a note.
     */
    private static final String[] DEFAULTS = {"默认 1条", "工作 0条", "生活 0条", "学习 0条"};

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void folderList() throws Exception {
        // The file must be absent so that startMain goes through first-run creation of the folders
        // and the welcome note.
        assertFalse(app().getDatabasePath("bingo_note.db").exists());
        MainActivity main = AppDriver.startMain();
        assertEquals(Arrays.asList("默认", "工作", "生活", "学习"), stored(FOLDERS));
        // folder_key || content joins the two columns, so a single string proves the welcome note
        // is in folder "0" and carries the string resource's text.
        assertEquals(Arrays.asList("0" + main.getString(R.string.default_note_content)),
                stored("SELECT folder_key || content FROM note_tab"));
        assertRows(main, DEFAULTS);
        // header, tips banner, SMS row, the folders, footer
        assertEquals(Arrays.asList(0, 1, 2, 3, 3, 3, 3, 4), types(main));
        RecyclerView list = main.findViewById(R.id.spring_list_view);
        // Child 2 is the SMS row, the one with view type 2 in the list above.
        assertEquals("重要短信", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        // the PIN tip follows the ad pages
        ViewPager banner = main.findViewById(R.id.viewPager);
        // Passing false for smoothScroll switches straight to the last page, with no scroll
        // animation left to finish.
        banner.setCurrentItem(banner.getAdapter().getCount() - 1, false);
        folderRows(main);
        ArrayList<View> tip = new ArrayList<>();
        banner.findViewsWithText(tip, main.getString(R.string.open_pin), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(tip.isEmpty());
    }

    @Test
    public void searchFolders() throws Exception {
        MainActivity main = AppDriver.startMain();
        View search = main.findViewById(R.id.search_layout);
        main.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        EditText edit = main.findViewById(R.id.search_edit);
        // A single character filters by substring, so only the one folder whose name contains it
        // stays.
        edit.setText("生");
        assertRows(main, "生活 0条");
        // The clear button both hides the search bar and empties the text, which brings all four
        // folders back.
        main.findViewById(R.id.clear_search).performClick();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("", edit.getText().toString());
        assertRows(main, DEFAULTS);
    }

    @Test
    public void createFolder() throws Exception {
        MainActivity main = AppDriver.startMain();
        create(main, "旅行");
        assertRows(main, "默认 1条", "工作 0条", "生活 0条", "学习 0条", "旅行 0条");
        assertTrue(stored(FOLDERS).contains("旅行"));
    }

    @Test
    public void renameFolder() throws Exception {
        MainActivity main = AppDriver.startMain();
        // menu opens the row's popup and picks rename; name then fills in and confirms the dialog
        // that rename opened.
        menu(main, "工作", R.id.rename);
        name("办公");
        assertRows(main, "默认 1条", "办公 0条", "生活 0条", "学习 0条");
        assertEquals(Arrays.asList("默认", "办公", "生活", "学习"), stored(FOLDERS));
    }

    @Test
    public void deleteFolder() throws Exception {
        MainActivity main = AppDriver.startMain();
        // The default folder refuses deletion with a toast and opens no confirmation dialog, so
        // the later getLatestAlertDialog can only be the dialog for the second folder.
        menu(main, "默认", R.id.delete);
        assertEquals(main.getString(R.string.not_delete_folder), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        menu(main, "学习", R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除文件夹“学习”吗？", shadowOf(confirm).getMessage().toString());
        // The folder is removed only once the positive button is clicked, both from the list and
        // from folder_tab.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertRows(main, "默认 1条", "工作 0条", "生活 0条");
        assertEquals(Arrays.asList("默认", "工作", "生活"), stored(FOLDERS));
    }

    @Test
    public void reorderFolders() throws Exception {
        MainActivity main = AppDriver.startMain();
        RecyclerView list = main.findViewById(R.id.spring_list_view);
        View row = row(main, "默认");
        // x is the row's horizontal centre and y its vertical centre in the list's coordinates,
        // since getTop is relative to the list.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // press and hold: the row's long click starts the ItemTouchHelper drag, then the finger
        // moves one row down and lifts; the drop animation ends in clearView, which saves the order
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The extra 200 ms past the long-press timeout lets the long click fire before any move is
        // sent.
        AppDriver.idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        // Four steps of 0.3 row heights carry the finger 1.2 rows down, past the next row's
        // middle, so that row trades places with the dragged one.
        for (int i = 0; i < 4; i++) {
            y += row.getHeight() * 0.3f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idleFor(1000);
        assertRows(main, "工作 0条", "默认 1条", "生活 0条", "学习 0条");
        AppDriver.reset();  // restart: the order is read back from the database
        assertRows(AppDriver.startMain(), "工作 0条", "默认 1条", "生活 0条", "学习 0条");
    }

    @Test
    public void backToExit() throws Exception {
        MainActivity main = AppDriver.startMain();
        View search = main.findViewById(R.id.search_layout);
        main.findViewById(R.id.search_btn).performClick();
        // With search open, the first back press only closes the search and does not count toward
        // exiting.
        back(main);
        assertEquals(View.GONE, search.getVisibility());
        main.findViewById(R.id.menu).performClick();
        // The drawer opens and closes by animation, so the screen is drawn frame by frame before
        // its state is checked.
        frames(main);
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        View menu = main.findViewById(R.id.setting_menu_view);
        assertTrue(drawer.isDrawerOpen(menu));
        back(main);
        frames(main);
        assertFalse(drawer.isDrawerOpen(menu));
        // Neither closing search nor closing the drawer shows the exit toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        back(main);
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the app times the 2 s by the wall clock, which Robolectric's looper does not move
        Thread.sleep(2100);
        // After more than 2 s, this press counts as a new first press and only shows the toast
        // again; the next press, within 2 s, finishes the activity.
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void folderNameChecks() throws Exception {
        MainActivity main = AppDriver.startMain();
        // An empty name is refused with its own toast; refused resets the toast so each later
        // check sees only new toasts.
        create(main, "");
        refused(main, R.string.folder_name_not_null);
        create(main, "工作");
        refused(main, R.string.folder_name_exist);
        // "Work" and "work" are both accepted, so the duplicate check treats names that differ
        // only in case as different.
        create(main, "Work");
        create(main, "work");
        menu(main, "生活", R.id.rename);
        name("");
        refused(main, R.string.folder_name_not_null);
        menu(main, "生活", R.id.rename);
        name("Work");
        refused(main, R.string.folder_name_exist);
        menu(main, "生活", R.id.rename);
        // "WORK" matches no existing name exactly, so the rename goes through with no toast.
        name("WORK");
        assertNull(ShadowToast.getTextOfLatestToast());
        // The renamed folder keeps its place, third in the list, and new folders follow in
        // creation order.
        assertRows(main, "默认 1条", "工作 0条", "WORK 0条", "学习 0条", "Work 0条", "work 0条");
        assertEquals(Arrays.asList("默认", "工作", "WORK", "学习", "Work", "work"), stored(FOLDERS));
    }

    @Test
    public void folderFilter() throws Exception {
        MainActivity main = AppDriver.startMain();
        create(main, "Work");
        main.findViewById(R.id.search_btn).performClick();
        EditText edit = main.findViewById(R.id.search_edit);
        // The filter ignores case, because "wO" matches "Work".
        edit.setText("wO");
        assertRows(main, "Work 0条");
        // While filtered, the header, banner, SMS row and footer stay, with only the one matching
        // folder row between them.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), types(main));
        edit.setText("x");
        assertRows(main);
        // When nothing matches, all folder rows go but the other four rows stay.
        assertEquals(Arrays.asList(0, 1, 2, 4), types(main));
        edit.setText("");
        assertRows(main, "默认 1条", "工作 0条", "生活 0条", "学习 0条", "Work 0条");
    }

    /** Draws the screen frame by frame for a second, as the display does while the drawer slides. */
    private static void frames(MainActivity main) {
        // The canvas is backed by a bitmap the size of the window, so draw runs the full view tree
        // as on a device.
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms cover about one second, and the last idle runs whatever the final
        // draw posted.
        for (int i = 0; i < 60; i++) {
            AppDriver.idleFor(16);
            screen.draw(canvas);
        }
        AppDriver.idleFor(16);
    }

    private static void back(MainActivity main) {
        // Both halves of the key press are sent, so the activity sees a complete back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void create(MainActivity main, String text) {
        main.findViewById(R.id.add_folder).performClick();
        name(text);
    }

    private static void name(String text) {
        // This is the most recent dialog, so the call must come straight after the click that
        // opened the name dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work posted by the button's handler has run before the
        // caller checks rows or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(MainActivity main, String folder, int item) {
        row(main, folder).findViewById(R.id.menu).performClick();
        // The popup menu has no handle of its own here and is found as the application's most
        // recent popup window.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static View row(MainActivity main, String folder) {
        folderRows(main);
        RecyclerView list = main.findViewById(R.id.spring_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            // Rows without a name view, such as the header and banner, are skipped by the null
            // check. contentEquals compares with the CharSequence directly, and the first matching
            // row wins.
            if (name != null && folder.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + folder);
    }

    /** The view types of the rows on screen: 0 header, 1 banner, 2 SMS, 3 folder, 4 footer. */
    private static List<Integer> types(MainActivity main) {
        folderRows(main);
        RecyclerView list = main.findViewById(R.id.spring_list_view);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child's holder gives the type its adapter assigned, listed in on-screen order.
            types.add(list.getChildViewHolder(list.getChildAt(i)).getItemViewType());
        }
        return types;
    }

    private static void refused(MainActivity main, int message) {
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
        // The toast is reset so that a later assertNull or refused sees only toasts raised after
        // this point.
        ShadowToast.reset();
    }

    private static void assertRows(MainActivity main, String... rows) throws Exception {
        List<String> want = Arrays.asList(rows);
        try {
            AppDriver.waitFor(() -> folderRows(main).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, folderRows(main));
        }
    }

    /** The first column of a query on the app's database file, read as the file stands. */
    private static List<String> stored(String sql) {
        List<String> values = new ArrayList<>();
        // A separate read-only connection reads what is in the file rather than anything the app
        // holds in memory.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("bingo_note.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // The cursor is closed by try-with-resources and the database in finally, so both are
        // released even if the query fails.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return values;
    }
}

