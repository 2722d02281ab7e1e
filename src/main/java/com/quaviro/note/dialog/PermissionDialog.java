/*
 * Lists each requested permission that is not yet granted, with a tip for each known one, and
 * offers to open a screen where the user can grant them. On OK it tries two permission-editor
 * activities, then openMeizuSecurity's action, then the standard app-details settings, moving on
 * only when a step throws. The listener hears the outcome through onResult, and the dismiss
 * override calls it on every dismissal, so setListener must be called before the dialog can be
 * dismissed.
 */
package com.quaviro.note.dialog;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.note.R;
import com.quaviro.note.util.PermissionUtils;

public class PermissionDialog extends BaseDialog {
    PermissionResultListener listener;
    private LinearLayout permissionContainer;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // dismiss() already reports onResult(false). So cancel reaches the listener as false
            // then true, and OK reaches it as false twice before the settings screen opens.
            dismiss();
            switch (v.getId()) {
                case R.id.cancel_action:
                    listener.onResult(true);
                    break;
                case R.id.ok_action:
                    listener.onResult(false);
                    openPermissionSettings();
                    break;
            }
        }
    };

    public PermissionDialog(Context context, String[] permissions) {
        super(context);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.permiss_dialog);
        permissionContainer = (LinearLayout) findViewById(R.id.content);
        findViewById(R.id.cancel_action).setOnClickListener(clickListener);
        findViewById(R.id.ok_action).setOnClickListener(clickListener);
        showMissingPermissions(permissions);
    }

    private void openPermissionSettings() {
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            // The first attempt names the activity by class. The catch retries with a second
            // activity through a ComponentName, and only a throw from startActivity moves the
            // chain on.
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getContext().getPackageName());
            getContext().startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", getContext().getPackageName());
                getContext().startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
                openMeizuSecurity();
            }
        }
    }

    private void showMissingPermissions(String[] permissions) {
        for (String permiss : permissions) {
            // Checks one permission at a time so only missing ones get a row. An empty array, or
            // every permission granted, leaves the list empty, and a repeated entry adds a
            // repeated row.
            if (!PermissionUtils.hasPermissions(getContext(), new String[]{permiss})) {
                TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.permiss_item, null);
                if (permiss.equals(Manifest.permission.READ_CONTACTS)) {
                    view.setText(R.string.contact_permiss_tip);
                } else if (permiss.equals(Manifest.permission.READ_SMS)) {
                    view.setText(R.string.sms_permiss_tip);
                } else if (permiss.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    view.setText(R.string.storage_permiss_tip);
                } else if (permiss.equals(Manifest.permission.READ_PHONE_STATE)) {
                    view.setText(R.string.phone_permiss_tip);
                }
                // A permission outside these four still gets a row, showing whatever text the item
                // layout supplies.
                permissionContainer.addView(view);
            }
        }
    }

    private void openMeizuSecurity() {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", getContext().getPackageName());
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            // If starting this activity throws, the app-details settings screen is the last
            // attempt.
            openAppDetails();
        }
    }

    private void openAppDetails() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        try {
            // A failure here is swallowed, so if no screen opens the user sees nothing further.
            getContext().startActivity(intent);
        } catch (Exception e1) {
        }
    }

    public PermissionDialog setListener(PermissionResultListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including both buttons, so listener must be set by then.
        listener.onResult(false);
    }

    public interface PermissionResultListener {
        void onResult(boolean exit);
    }
}
