/*
 * Tests, under Robolectric, the SMS feature end to end and the persistence of saved messages. The
 * Inbox provider answers both the SMS and the contacts queries, so the import screen sees two
 * fixed messages and can resolve one sender to a name. The sms test walks one path: open the
 * folder, import one message, open its detail, search, then delete it in edit mode. The rows
 * helper lays a list out before reading it, because the list views are read without a visible
 * window.
 */
package com.quaviro.note;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.note.data.SmsItem;
import com.quaviro.note.data.SmsManager;
import com.quaviro.note.ui.SmsDetailActivity;
import com.quaviro.note.ui.SmsImportActivity;
import com.quaviro.note.ui.SmsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /** The host's SMS inbox, newest first, and its contacts' phone lookup. */
    public static class Inbox extends AppDriver.HostProvider {
        /**
         * Any authority other than "sms" is treated as a contacts phone lookup, keyed by the
         * number in the last path segment.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if ("sms".equals(uri.getAuthority())) {
                // The first row has the later timestamp, so rows are newest first. The screen is
                // expected to keep that order: row 0 is 10086, row 1 is 13800000000.
                MatrixCursor inbox = new MatrixCursor(new String[]{"address", "body", "date"});
                inbox.addRow(new Object[]{"10086", "Your bill is 20 yuan", 1500000000000L});
                inbox.addRow(new Object[]{"13800000000", "Lunch at noon?", 1400000000000L});
                return inbox;
            }
            MatrixCursor names = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // Only 10086 has a contact name. The other number gets an empty cursor, and the screen
            // is expected to show the bare address.
            if ("10086".equals(uri.getLastPathSegment())) {
                names.addRow(new Object[]{"Carrier"});
            }
            return names;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    /** Lays the list out and returns its rows that show a name, in screen order. */
    private static List<View> rows(ViewGroup list) {
        // The list is measured and laid out at an exact 480 by 4000, so its adapter creates child
        // views to read. Without this step, getChildCount could report none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a name view are skipped. The helper is called again after each
            // change, because the children are rebuilt.
            if (list.getChildAt(i).findViewById(R.id.name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sms() throws Exception {
        // The same class is registered under both authorities, so the SMS query and the contact
        // lookup both reach Inbox.query.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Robolectric.setupContentProvider(Inbox.class, ContactsContract.AUTHORITY);
        MainActivity main = AppDriver.startMain();
        for (View row : rows(main.findViewById(R.id.spring_list_view))) {
            // Clicks the folder row with this name, which is expected to open SmsListActivity.
            if (text(row, R.id.name).equals("重要短信")) {
                row.performClick();
            }
        }
        SmsListActivity list = AppDriver.started(main, SmsListActivity.class);
        ViewGroup listView = list.findViewById(R.id.spring_list_view);
        list.findViewById(R.id.add_sms).performClick();

        SmsImportActivity inbox = AppDriver.started(list, SmsImportActivity.class);
        // The import screen must ask for contacts first and SMS second. Granting happens in the
        // shadow application, and the result is delivered by hand, because the runner does not
        // call back on its own.
        ShadowActivity.PermissionsRequest asked = shadowOf(inbox).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS),
                Arrays.asList(asked.requestedPermissions));
        shadowOf(AppDriver.app()).grantPermissions(asked.requestedPermissions);
        inbox.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ViewGroup inboxView = inbox.findViewById(R.id.spring_list_view);
        // The rows are awaited rather than read at once, as they appear only after the query
        // completes.
        AppDriver.waitFor(() -> rows(inboxView).size() == 2);
        assertEquals("Carrier", text(rows(inboxView).get(0), R.id.name));
        assertEquals("13800000000", text(rows(inboxView).get(1), R.id.name));
        // Only the second message is checked. Pressing add_sms then imports just that one into the
        // list and closes the import screen.
        rows(inboxView).get(1).findViewById(R.id.check).performClick();
        inbox.findViewById(R.id.add_sms).performClick();
        AppDriver.waitFor(() -> rows(listView).size() == 1);
        assertTrue(inbox.isFinishing());
        assertEquals("13800000000 Lunch at noon?",
                text(rows(listView).get(0), R.id.name) + " " + text(rows(listView).get(0), R.id.content));

        rows(listView).get(0).performClick();
        SmsDetailActivity detail = AppDriver.started(list, SmsDetailActivity.class);
        assertEquals("13800000000", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("Lunch at noon?", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        // The expected text is built with the same pattern and default time zone, so the test
        // holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(1400000000000L)),
                ((TextView) detail.findViewById(R.id.time)).getText().toString());

        EditText search = list.findViewById(R.id.search);
        search.setText("dinner");
        // "dinner" matches nothing. "LUNCH" must still match "Lunch at noon?", so the search is
        // expected to ignore case.
        AppDriver.waitFor(() -> rows(listView).isEmpty());
        search.setText("LUNCH");
        AppDriver.waitFor(() -> rows(listView).size() == 1);

        // In edit mode, tapping the row selects it, and the same add_sms button brings up a
        // confirmation AlertDialog.
        list.findViewById(R.id.edit).performClick();
        rows(listView).get(0).performClick();
        list.findViewById(R.id.add_sms).performClick();
        // The delete runs off the UI thread, which shows the progress dialog meanwhile.
        synchronized (SmsManager.class) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the work posted after the confirm click. While this thread holds the
            // SmsManager class lock, a delete that locks the same class cannot finish, so the
            // progress dialog can still be seen.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released, the delete completes: the list empties and the store holds
        // nothing.
        AppDriver.waitFor(() -> rows(listView).isEmpty());
        assertTrue(SmsManager.getInstance().getAll().isEmpty());
    }

    @Test
    public void smsKeptAcrossRestart() throws Exception {
        // Every field gets a distinct value, so a field that is lost or swapped on reload fails
        // the comparison.
        SmsItem item = new SmsItem();
        item.id = "a1";
        item.name = "Carrier";
        item.address = "10086";
        item.content = "Your bill";
        item.timeStamp = 1500000000000L;
        item.count = 1;
        SmsManager.getInstance().save(item);
        // The reset between save and read acts as the restart. The item must come back from
        // storage, not from memory.
        AppDriver.reset();
        List<SmsItem> all = SmsManager.getInstance().getAll();
        assertEquals(1, all.size());
        SmsItem kept = all.get(0);
        // All six fields are compared as one list, so a failure shows every value at once.
        assertEquals(Arrays.asList("a1", "Carrier", "10086", "Your bill", 1500000000000L, 1),
                Arrays.asList(kept.id, kept.name, kept.address, kept.content, kept.timeStamp, kept.count));
    }
}
