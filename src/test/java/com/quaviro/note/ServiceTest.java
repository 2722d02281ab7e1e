/*
 * Checks the keep-alive flow. After AppDriver.reset() the first started service is MainService,
 * and once it runs a screen-off broadcast brings up ScreenActivity. A screen-on broadcast then
 * finishes that activity and clears its static instance. The test also checks that the app
 * declares NoteNotificationService as a notification listener guarded by the bind permission.
 */
package com.quaviro.note;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.notification.NotificationListenerService;

import com.quaviro.note.service.NoteNotificationService;
import com.quaviro.note.ui.ScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void keepAlive() throws Exception {
        Intent started = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // Started services are only recorded, so MainService is created and given a start command
        // by hand; the screen broadcasts below rely on it running.
        Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);

        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling lets the queued broadcast handling run before the started activity is checked.
        AppDriver.idleFor(10);
        Intent shown = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), shown.getComponent().getClassName());
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, shown).setup().get();
        // ScreenActivity holds itself in a static field while shown; screen-on must both finish it
        // and null that field.
        assertEquals(screen, ScreenActivity.instance);
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppDriver.idleFor(10);
        assertTrue(screen.isFinishing());
        assertNull(ScreenActivity.instance);

        Intent listener = new Intent(NotificationListenerService.SERVICE_INTERFACE)
                .setPackage(AppDriver.app().getPackageName());
        // The query is limited to the app's own package, and its first match must be
        // NoteNotificationService requiring the system's bind permission.
        List<ResolveInfo> found = AppDriver.app().getPackageManager().queryIntentServices(listener, 0);
        assertEquals(NoteNotificationService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", found.get(0).serviceInfo.permission);
    }
}
