package com.quaviro.note;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {
    /**
     * Set in onCreate; null until the application has been created.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");

        // MainService is started on every process start. From Android 8 on, a process started in
        // the background may not start it, and the refusal must not end the process.
        Intent serviceIntent = new Intent(this, MainService.class);
        try {
            startService(serviceIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
