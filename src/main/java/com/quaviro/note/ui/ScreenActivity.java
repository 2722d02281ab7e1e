/*
 * Shows a 1dp by 1dp window pinned to the bottom-right corner and finishes it as soon as a touch
 * gesture ends or is cancelled. The static instance points to the live activity from onCreate
 * until its own onDestroy, so other code can reach it while it exists. start adds
 * FLAG_ACTIVITY_NEW_TASK so it can be launched from any Context.
 */
package com.quaviro.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quaviro.note.util.DensityUtil;

public class ScreenActivity extends Activity {

    /**
     * Holds the most recently created instance; onDestroy clears it only if it still points here,
     * so an older instance being destroyed does not drop a newer one.
     */
    public static ScreenActivity instance;

    public static void start(Context context) {
        Intent intent = new Intent(context, ScreenActivity.class);
        // NEW_TASK is needed when the context is not an Activity, such as a service or receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Tiny window in the bottom-right corner that closes on any touch
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Both sides are converted from 1dp, so the window stays one density-independent pixel
        // square on any screen.
        layoutParams.height = DensityUtil.dpToPx(this, 1f);
        layoutParams.width = DensityUtil.dpToPx(this, 1f);
        window.setAttributes(layoutParams);
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                }
                // Returning false leaves the event unconsumed, so normal touch dispatch continues.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
