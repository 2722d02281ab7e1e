/*
 * Drives the settings list and runs each row's action. Rows with viewType 1 get a layout with a
 * switch that is tied to the stored password setting; all other rows share a title and tips layout
 * whose click goes to handleItemClick. handleItemClick switches on the row's action code to open a
 * dialog, start an activity, send an email or open the app store. The text size dialog maps seek
 * bar progress onto sizes from 12 to 32 and saves the result only when OK is pressed.
 */
package com.quaviro.note.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaviro.note.R;
import com.quaviro.note.util.AppInfo;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.ui.AboutActivity;
import com.quaviro.note.ui.BackUpActivity;
import com.quaviro.note.ui.PasswordActivity;
import com.quaviro.note.ui.ThemeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {
    /**
     * Rows appear in insertion order; items added after the list is attached need
     * notifyDataSetChanged to show up.
     */
    public List<SettingItem> items = new ArrayList<SettingItem>();
    Context context;
    public SettingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own viewType lets ListView recycle only views built with the same layout.
        SettingItem item = (SettingItem) getItem(position);
        return item.viewType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each viewType to fall between 0 and this count minus one, so row types
        // must stay in 0 to 3.
        return 4;
    }

    private View getCheckItemView(final SettingItem item, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_check_item_layout, null);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        TextView tipsView = (TextView) convertView.findViewById(R.id.tips);
        final SwitchCompat switchBt = (SwitchCompat) convertView.findViewById(R.id.switch_bt);
        nameView.setText(item.title);
        tipsView.setText(item.tips);
        // The switch is reset from the stored setting on every bind, which also corrects a
        // recycled or reverted switch when the list is redrawn.
        switchBt.setChecked(AppSettings.getInstance().isPasswordEnabled());
        switchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click arrives, the switch has already flipped. Turning it on is
                // undone at once and the password screen is started, so the setting is not saved
                // from here.
                if (switchBt.isChecked()) {
                    switchBt.setChecked(false);
                    PasswordActivity.start(context, 1);
                } else {
                    // Turning the switch off saves the disabled state immediately.
                    AppSettings.getInstance().setPasswordEnabled(false);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingItem item = (SettingItem) getItem(position);
        // A viewType 1 row returns early, so it never gets the row click listener set below.
        if(item.viewType == 1) {
            return getCheckItemView(item, convertView);
        }
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item_layout,null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        TextView tipsView = (TextView) convertView.findViewById(R.id.tips);

        nameView.setText(item.title);
        // Both branches set visibility because a recycled view may have hidden its tips for an
        // earlier row.
        if(TextUtils.isEmpty(item.tips)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(item.tips);
        }
        convertView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick(view, item);
            }
        });
        return convertView;
    }

    /**
     * Picks a label by range: below 15 is little, 15 to under 20 normal, 20 to under 25 large, and
     * 25 or more the largest. For example, 18.5 gives normal.
     */
    private String getSizeText(float size) {
        return size < 15 ? context.getString(R.string.size_little) :
                size < 20 ? context.getString(R.string.size_normal) :
                        size < 25 ? context.getString(R.string.size_large) : context.getString(R.string.size_large_more);
    }

    private void showSizeDialog() {
        View dialog = LayoutInflater.from(context).inflate(R.layout.note_size_dialog, null);
        final SeekBar bar = (SeekBar) dialog.findViewById(R.id.firstBar);
        final TextView textView = (TextView) dialog.findViewById(R.id.text);
        // Progress 0 to 100 maps linearly onto sizes 12 to 32. Example: size 16 gives
        // (16-12)*100/20 = 20. Rounding keeps a stored 16.4 (progress 22) at 22, not 21.
        bar.setProgress(Math.round((AppSettings.getInstance().getTextSize() - 12) *100/ (float) 20));
        textView.setText(getSizeText(AppSettings.getInstance().getTextSize()));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This reverses the mapping above; progress 50 gives 50*20/100 + 12 = 22. The
                // preview text is drawn at that size while dragging.
                float size = progress *20/100f + 12;
                textView.setTextSize(size);
                textView.setText(getSizeText(size));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.size_title);
        builder.setView(dialog);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The size is saved only on OK. Cancelling or dismissing the dialog leaves the
                // stored size as it was.
                float size = bar.getProgress() *20/100f + 12;
                AppSettings.getInstance().setTextSize(size);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
        // The event is logged when the dialog is shown, whether or not a size is then saved.
        MobclickAgent.onEvent(context, "text_size");
    }


    private static void sendFeedbackEmail(Context context) {
        //反馈问题到
        try {
            // SENDTO with a mailto address offers only apps that handle email; if none can, the
            // error is caught and printed.
            Intent emailIntent = new Intent(
                    Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:feedback@notes.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    context.getString(R.string.feed_back));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(emailIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rows built with the plain layout reach here, because switch rows never get this
     * listener.
     */
    private void handleItemClick(View convertView, SettingItem item) {
        switch (item.action) {
            // The PIN row is handled by its switch, so a click on it does nothing here.
            case SettingItem.PIN_SETTING:
                return;
            case SettingItem.SIZE_SETTING: {
                showSizeDialog();
                break;
            }
            case SettingItem.BACKUP: {
                context.startActivity(new Intent(context, BackUpActivity.class));
                break;
            }
            case SettingItem.THEME_SETTING: {
                context.startActivity(new Intent(context, ThemeActivity.class));
                break;
            }
            case SettingItem.ABOUT_US: {
                context.startActivity(new Intent(context, AboutActivity.class));
                break;
            }
            case SettingItem.GOOD_RATE_APP: {
                openMarket();
                break;
            }

            case SettingItem.FEED_BACK: {
                sendFeedbackEmail(context);
            }
            // The break sits outside the block but still ends this case, so it does not fall
            // through into the next one.
            break;
            case SettingItem.OPEN_NOTIFICATION_SETTING: {
                AppInfo.openNotificationSettings(context);
                break;
            }
            case SettingItem.JOIN_QQ_GROUP:
                joinQqGroup("YOUR_QQ_GROUP_KEY");
                break;
            // Unknown action codes are ignored.
            default:
                break;
        }
    }

    private void openMarket() {
        try {
            // The store link is built from this app's own package name. NEW_TASK is added so the
            // start works even when the context is not an activity.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Callers add every row before attaching the adapter, so no notify is needed at that point.
     */
    public void addItem(SettingItem item) {
        items.add(item);
    }

    /**
     * Logs the event before trying, then reports whether the start succeeded. The key is appended
     * as the last part of the encoded address inside the link.
     */
    public boolean joinQqGroup(String key) {
        MobclickAgent.onEvent(context, "join_qq_group");
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
