/*
 * Fills the about screen with the app's launcher label and its version name from the package
 * manager; onClickBack closes the screen.
 */
package com.quaviro.note.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.util.AppInfo;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        TextView nameView = (TextView) findViewById(R.id.app_name);
        TextView versionView = (TextView) findViewById(R.id.version);
        nameView.setText(AppInfo.getAppName());
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
