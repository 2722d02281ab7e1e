package com.quaviro.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaviro.note.ui.PasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, its Android host: `mvn -q test -Dtest=StartApp`. Launches the
 * app from its launcher intent, plays the host's part, prints the folder rows and writes a
 * screenshot to target/main_screen.png. With a pattern lock set it stops at the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void start() throws Exception {
        // A one-slot array works as an out-parameter that launch fills with the main activity's
        // controller. A generic array needs the raw type, hence the unchecked warning.
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity>[] main = new ActivityController[1];
        ActivityController<PasswordActivity> lock = AppDriver.launch(main);
        View screen;
        // A non-null controller means the pattern lock stopped the launch at the lock screen.
        if (lock != null) {
            System.out.println("The pattern lock is set: the app waits at the lock screen.");
            screen = lock.get().getWindow().getDecorView();
        } else {
            AppDriver.waitFor(() -> !AppDriver.folderRows(main[0].get()).isEmpty());
            for (String row : AppDriver.folderRows(main[0].get())) {
                System.out.println(row);
            }
            // A fresh layout pass plus idling lets the loaded rows reach the screen before it is
            // drawn.
            main[0].get().findViewById(R.id.spring_list_view).requestLayout();
            AppDriver.idleFor(0);
            screen = main[0].get().getWindow().getDecorView();
        }
        // createBitmap rejects a width or height of zero, so the screen must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main_screen.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main_screen.png");
    }
}
