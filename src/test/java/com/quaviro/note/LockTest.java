package com.quaviro.note;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.quaviro.note.ui.PasswordActivity;
import com.quaviro.note.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    /** The switch of the PIN row in the main screen's settings drawer. */
    static SwitchCompat pinSwitch(MainActivity main) {
        // Opens the drawer first, where the PIN row lives.
        main.findViewById(R.id.menu).performClick();
        return SettingsTest.settingRow(main, R.string.open_pin).findViewById(R.id.switch_bt);
    }

    /** Draws on the lock screen, then lets the wrong-pattern display clear. */
    static void draw(Activity password, int... cells) {
        AppDriver.drawPattern(password.findViewById(R.id.lock_pattern), cells);
        AppDriver.idleFor(600);
    }

    static String tips(Activity password) {
        return ((TextView) password.findViewById(R.id.tips)).getText().toString();
    }

    /** The text view of the shown find-password popup, or null. */
    static View findPasswordPopup() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String text = AppDriver.app().getString(R.string.find_password);
        for (String name : windows.getViewRootNames()) {
            ArrayList<View> found = new ArrayList<>();
            windows.getRootView(name).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Only a match that is shown counts, so a hidden view with the same text is passed
            // over.
            if (!found.isEmpty() && found.get(0).isShown()) {
                return found.get(0);
            }
        }
        return null;
    }

    /**
     * Generic array creation for the out-parameter below.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void patternLock() throws Exception {
        MainActivity first = AppDriver.startMain();
        SwitchCompat on = pinSwitch(first);
        on.performClick();
        // The switch stays off until a pattern has been set and confirmed.
        assertFalse(on.isChecked());
        PasswordActivity setup = AppDriver.started(first, PasswordActivity.class);
        assertEquals(setup.getString(R.string.pattern_set_new), tips(setup));
        // Cells are numbered 0 to 8; 0, 1, 2, 5 is four cells, the fewest accepted.
        draw(setup, 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.pattern_confirm), tips(setup));
        // The same pattern again confirms it and closes the setup screen.
        draw(setup, 0, 1, 2, 5);
        assertTrue(setup.isFinishing());
        AppDriver.waitFor(on::isChecked);
        // The next start asks for the pattern.
        AppDriver.reset();
        ActivityController<MainActivity>[] out = new ActivityController[1];
        // Returns the lock screen's controller, or null when no lock is set, and puts the main
        // activity's controller in out[0].
        ActivityController<PasswordActivity> lock = AppDriver.launch(out);
        assertNotNull(lock);
        PasswordActivity password = lock.get();
        assertEquals(password.getString(R.string.pattern_verify), tips(password));
        // Differs from the stored 0, 1, 2, 5 only in its last cell.
        draw(password, 0, 1, 2, 4);
        assertEquals(password.getString(R.string.pattern_verify_error), tips(password));
        draw(password, 0, 1, 2, 4);
        findPasswordPopup().performClick();
        Intent mail = shadowOf(password).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@notes.example", mail.getDataString());
        // The draft never carries the stored pattern, in any form.
        assertNull(mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(password.isFinishing());
        // The right pattern still opens the lock after wrong tries.
        draw(password, 0, 1, 2, 5);
        assertTrue(password.isFinishing());
        // Hands the lock screen's result back to the main activity, as the system would.
        AppDriver.returnResult(out[0], lock, password.getIntent());
        MainActivity main = out[0].get();
        AppDriver.waitFor(() -> !AppDriver.folderRows(main).isEmpty());
        // Switched off, the next start goes straight to the folders.
        SwitchCompat pin = pinSwitch(main);
        assertTrue(pin.isChecked());
        // Turning the switch off removes the lock, so the launch below finds none.
        pin.performClick();
        AppDriver.reset();
        assertNull(AppDriver.launch(out));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void patternRefusalsAndLockoutCount() throws Exception {
        MainActivity main = AppDriver.startMain();
        pinSwitch(main).performClick();
        PasswordActivity setup = AppDriver.started(main, PasswordActivity.class);
        // Fewer than four cells are refused while setting and while confirming.
        draw(setup, 0, 1, 2);
        assertEquals(setup.getString(R.string.pattern_count_error), tips(setup));
        draw(setup, 0, 1, 2, 5);
        draw(setup, 0, 1, 2);
        assertEquals(setup.getString(R.string.pattern_count_error), tips(setup));
        // A confirmation that differs is refused and nothing is stored.
        draw(setup, 0, 3, 6, 7);
        assertEquals(setup.getString(R.string.pattern_twice_not_same), tips(setup));
        assertFalse(setup.isFinishing());
        assertFalse(AppSettings.getInstance().hasPassword());
        // The retry confirms the first pattern, not the refused one.
        draw(setup, 0, 1, 2, 5);
        // The pattern is stored as its cell numbers in drawing order, so 0, 1, 2, 5 gives "0125".
        assertEquals("0125", AppSettings.getInstance().getPassword());

        AppDriver.reset();
        ActivityController<MainActivity>[] out = new ActivityController[1];
        // A lock is set, so launch returns the lock screen here.
        PasswordActivity password = AppDriver.launch(out).get();
        // The find-password popup comes with the second wrong try, not the first.
        draw(password, 3, 4, 5, 8);
        assertNull(findPasswordPopup());
        draw(password, 3, 4, 5, 8);
        assertNotNull(findPasswordPopup());
        assertFalse(password.isFinishing());
        // With no mail app on the device, the popup's option leaves the lock screen as it is.
        shadowOf(AppDriver.app()).checkActivities(true);
        findPasswordPopup().performClick();
        assertFalse(password.isFinishing());
    }
}
