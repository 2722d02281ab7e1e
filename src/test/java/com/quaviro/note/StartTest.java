/*
 * Checks the two ways the app can start. With permissions, the main screen lists its four folders
 * with their counts. When every permission is refused on the lock screen, a PermissionDialog
 * appears.
 */
package com.quaviro.note;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.quaviro.note.dialog.PermissionDialog;
import com.quaviro.note.ui.PasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.startMain();
        // Each row is a folder name followed by its count. Only the default folder holds one item
        // at start.
        assertEquals(Arrays.asList("默认 1条", "工作 0条", "生活 0条", "学习 0条"), AppDriver.folderRows(main));
    }

    @Test
    public void startWithPermissionsRefusedShowsPermissionDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the lock screen for a result, and the runner does not launch it. The
        // test builds PasswordActivity from the captured intent instead.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(password).getLastRequestedPermission();
        // The array is sized to the request, so every permission asked for is refused.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        password.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
    }
}
