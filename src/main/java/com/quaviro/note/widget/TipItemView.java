/*
 * One card that setType fills in, then the same type decides what its two buttons do. The action
 * button opens the backup screen for type 0 or the password screen for type 2. The next button
 * records the type as shown in AppSettings, logs an event and passes the type to NextListener so
 * the host can move on. Icon and action button colors are refreshed on every setType, so a reused
 * card takes the current theme.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.note.R;
import com.quaviro.note.ui.BackUpActivity;
import com.quaviro.note.ui.PasswordActivity;
import com.quaviro.note.util.AppSettings;
import com.umeng.analytics.MobclickAgent;

/**
 * 提示界面项
 * Tip card with an action button and a next button. Type 0 is the backup tip and type 2 the
 * password tip; other types keep the layout's texts.
 */

public class TipItemView extends FrameLayout {
    ThemeTextColor actionButton;//导航按键
    TextView contentView;//内容
    TextView titleView;//标题
    /**
     * Defaults to 0, so clicks before setType act as the backup tip.
     */
    private int type;
    private NextListener listener;
    ThemeImageView iconView;//提示图标

    public TipItemView(Context context) {
        this(context, null);
    }

    public TipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_backup_layout, this);
        actionButton = (ThemeTextColor) findViewById(R.id.go_to_backup);

        titleView = (TextView) findViewById(R.id.title);
        iconView = (ThemeImageView) findViewById(R.id.icon);
        contentView = (TextView) findViewById(R.id.content);

        actionButton.setOnClickListener(clickListener);//导航点击监听
        findViewById(R.id.next).setOnClickListener(clickListener);//下一步点击监听
    }

    /**
     * Returns this for chaining, e.g. new TipItemView(ctx).setListener(l).setType(0).
     */
    public TipItemView setListener(NextListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Types other than 0 and 2 keep the icon and texts already shown, which on a reused card are
     * the previous type's.
     */
    public void setType(int type) {
        this.type = type;
        iconView.refreshTheme();
        actionButton.refreshTheme();

        switch (type) {
            case 0:
                iconView.setImageResource(R.drawable.backup_restore);
                actionButton.setText(R.string.tips_backup_btn);
                titleView.setText(R.string.tips_backup_title);
                contentView.setText(R.string.tips_backup_content);
                // Logged on every setType call, so setting the same type again logs it again.
                MobclickAgent.onEvent(getContext(), "backup_tips_im");
                break;
            case 2:
                iconView.setImageResource(R.drawable.password);
                actionButton.setText(R.string.tips_pin_btn);
                titleView.setText(R.string.open_pin);
                contentView.setText(R.string.open_pin_tips);
                MobclickAgent.onEvent(getContext(), "pin_tips_im");
                break;
        }
    }

    /**
     * 点击事件监听
     */
    OnClickListener clickListener = new OnClickListener() {
        // A field initializer, so it exists before the constructor body calls initViews to
        // register it on both buttons.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_to_backup://导航
                    // Other types do nothing here.
                    switch (type) {
                        case 0:
                            getContext().startActivity(new Intent(getContext(), BackUpActivity.class));
                            MobclickAgent.onEvent(getContext(), "backup_tips_ck");
                            break;
                        case 2:
                            PasswordActivity.start(getContext(), 1);
                            MobclickAgent.onEvent(getContext(), "notify_tips_ck");
                            break;
                    }
                    break;
                case R.id.next://下一步
                    // Recorded before the listener runs, so the stored state already includes this
                    // type when onNext is called.
                    AppSettings.getInstance().setTipShown(type);

                    switch (type) {
                        case 0:
                            MobclickAgent.onEvent(getContext(), "backup_tips_next");
                            break;
                        case 2:
                            MobclickAgent.onEvent(getContext(), "notify_tips_next");
                            break;
                    }
                    // Without a listener the tip is still marked shown but this view does nothing
                    // more.
                    if (listener != null) listener.onNext(type);
                    break;
            }
        }
    };

    public interface NextListener {
        void onNext(int type);
    }
}
