/*
 * Shows one saved SMS, found by the id passed in the "key" extra. It displays the timestamp
 * formatted with the format_common pattern, a sender label and the message body. onCreate binds
 * the three text views before loadSms fills them and then logs an sms_detail analytics event. Back
 * simply finishes the activity.
 */
package com.quaviro.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.data.SmsItem;
import com.quaviro.note.data.SmsManager;
import com.quaviro.note.util.DateFormatter;
import com.umeng.analytics.MobclickAgent;

public class SmsDetailActivity extends BaseActivity {

    private TextView timeView;
    private TextView nameView;
    private TextView contentView;

    public static void start(Context context, String key) {
        Intent intent = new Intent(context, SmsDetailActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    private void loadSms() {
        String key = getIntent().getStringExtra("key");
        SmsItem smsItem = SmsManager.getInstance().getById(key);
        // If no item has this id, the views keep whatever text the layout gives them.
        if (smsItem != null) {
            timeView.setText(DateFormatter.format(smsItem.timeStamp, getString(R.string.format_common)));
            // The name is used when present; when it is null or empty the raw address is shown
            // instead.
            if (TextUtils.isEmpty(smsItem.name)) {
                nameView.setText(smsItem.address);
            } else {
                nameView.setText(smsItem.name);
            }
            contentView.setText(smsItem.content);
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_detail_activity);
        timeView = (TextView) findViewById(R.id.time);
        nameView = (TextView) findViewById(R.id.name);
        contentView = (TextView) findViewById(R.id.content);
        // Must follow the findViewById calls, since loadSms writes into these fields.
        loadSms();
        MobclickAgent.onEvent(this, "sms_detail");
    }
}
