/*
 * Lists messages read through SmsReader so the user can tick some and copy them into the app's SMS
 * store. On Android M and later, contacts and SMS read permissions are checked first; the list is
 * then read on a worker thread and handed to the adapter on the UI thread. The add button turns
 * each checked PanelState into an SmsItem with a fresh id and saves it. It then finishes and posts
 * SmsChangedEvent so subscribers reload. A refused permission follows the same
 * dialog-then-onResume recheck as other screens, but finishes without a result code.
 */
package com.quaviro.note.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.adapter.ImportSmsAdapter;
import com.quaviro.note.data.SmsItem;
import com.quaviro.note.data.SmsManager;
import com.quaviro.note.dialog.PermissionDialog;
import com.quaviro.note.event.SmsChangedEvent;
import com.quaviro.note.panel.PanelState;
import com.quaviro.note.util.PermissionUtils;
import com.quaviro.note.util.SmsReader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SmsImportActivity extends BaseActivity {

    private ListView listView;
    private ImportSmsAdapter adapter;
    /**
     * The full set used for the rationale check and PermissionDialog; checkPermissions requests
     * only the missing ones.
     */
    private String[] permissions = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS};

    /**
     * Set by the permission dialog's result so onResume re-checks grants once.
     */
    private boolean pendingPermissionCheck = false;

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        if (!PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_CONTACTS})) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (!PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_SMS})) {
            permissions.add(Manifest.permission.READ_SMS);
        }
        if (permissions.size() == 0) {
            loadSmsList();
        } else {
            String[] missingPermissions = new String[permissions.size()];
            permissions.toArray(missingPermissions);
            requestPermissions(missingPermissions, 0x400);
        }
    }

    private void loadSmsList() {
        // Reading runs off the main thread; the adapter update is posted back with runOnUiThread
        // because list views may only be changed on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<PanelState> items = SmsReader.getInstance().readAll(SmsImportActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // add_sms is the only id handled; other clicks do nothing.
            switch (view.getId()) {
                case R.id.add_sms:
                    importSelected();
                    break;
            }
        }
    };

    private void importSelected() {
        final List<PanelState> items = adapter.getCheckedItems();
        // A null or empty selection only shows a toast and starts no thread.
        if (items == null || items.isEmpty()) {
            Toast.makeText(this, R.string.no_select_tips, Toast.LENGTH_SHORT).show();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Field mapping: label becomes name, hint becomes address, value becomes
                    // content, and timeStamp and count are copied.
                    for (PanelState state : items) {
                        SmsItem smsItem = new SmsItem();
                        smsItem.name = state.label;
                        smsItem.address = state.hint;
                        smsItem.content = state.value;
                        smsItem.timeStamp = state.timeStamp;
                        smsItem.count = state.count;
                        // A random UUID with dashes removed gives a 32-character hex id, new on
                        // every import, so importing the same message again passes save a
                        // different id.
                        smsItem.id = UUID.randomUUID().toString().replace("-", "");
                        SmsManager.getInstance().save(smsItem);
                    }

                    finish();
                    // Posted only after every save, so subscribers reload the full set;
                    // subscribers using ThreadMode.MAIN still receive it on the main thread.
                    EventBus.getDefault().post(new SmsChangedEvent());
                }
            }.start();
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_import_activity);
        listView = (ListView) findViewById(R.id.spring_list_view);
        TextView emptyView = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        this.adapter = new ImportSmsAdapter(this);
        listView.setAdapter(this.adapter);
        findViewById(R.id.add_sms).setOnClickListener(addClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            loadSmsList();
        }
        MobclickAgent.onEvent(this, "sms_import");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All granted loads the list. If shouldShowRationale is false for the full list, the
        // dialog is shown. Any other refusal finishes without a result code.
        if (requestCode == 0x400) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                loadSmsList();
            } else if (!PermissionUtils.shouldShowRationale(this, this.permissions)) {
                PermissionDialog permissionDialog = new PermissionDialog(this, this.permissions);
                permissionDialog.setListener(new PermissionDialog.PermissionResultListener() {
                    @Override
                    public void onResult(boolean exit) {
                        pendingPermissionCheck = true;
                        if (exit) {
                            finish();
                        }
                    }
                }).show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so only one resume re-checks; both permissions are required,
        // otherwise the screen finishes.
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            if (PermissionUtils.hasPermissions(this, new String[]{
                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS
            })) {
                loadSmsList();
            } else {
                finish();
            }
        }
    }
}
