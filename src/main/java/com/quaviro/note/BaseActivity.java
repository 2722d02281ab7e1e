package com.quaviro.note;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of every screen. onCreate calls setTranslucentNavigation, which subclasses may override.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass's own onCreate body, so an override cannot rely on fields or
        // views that body sets up.
        setTranslucentNavigation();
    }

    /**
     * Makes the status bar translucent from KitKat (API 19) on; older SDKs are left as they are.
     */
    public void setTranslucentNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
