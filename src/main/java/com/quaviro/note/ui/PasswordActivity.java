/*
 * Gates entry to the app behind a pattern pad while a splash ad view runs. When opened with
 * from_key 1, it skips the ad and starts the pad in status 0 instead of 2. On Android M and later,
 * onCreate first makes sure phone-state and storage permissions are granted, and showSplash runs
 * only after that: directly, from onRequestPermissionsResult, or from onResume after the
 * permission dialog. showSplash decides from fromKey and the saved-password flag whether to show
 * the ad, the pad or both. The pad's listener finishes on success and offers a reset mail on
 * lockout, while a refused permission ends the activity with result code -100.
 */
package com.quaviro.note.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.ads.SplashView;
import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.dialog.PermissionDialog;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.util.DensityUtil;
import com.quaviro.note.util.PermissionUtils;
import com.quaviro.note.widget.BasePasswordView;
import com.quaviro.note.widget.PatternPasswordView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PasswordActivity extends BaseActivity {

    /**
     * The full permission set, handed to the rationale check and to PermissionDialog;
     * checkPermissions requests only the members not yet granted.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    SplashView splashView;
    BasePasswordView passwordView;
    View findPasswordView;
    PopupWindow popupWindow;

    /**
     * Stays 0 until showSplash reads the "from_key" extra, so while permissions are still pending
     * onBackPressed ignores back. A value of 1 skips the ad, always shows the pad and allows back.
     */
    private int fromKey = 0;

    /**
     * Set once the permission dialog reports any result, so the next onResume re-checks the
     * grants, for example after the user returns from system settings.
     */
    private boolean pendingPermissionCheck = false;

    public static void start(Context context, int fromKey) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("from_key", fromKey);
        context.startActivity(intent);
    }

    private void showFindPasswordPopup(View anchor) {
        TextView textView = new TextView(this);
        textView.setText(R.string.find_password);
        textView.setTextColor(getResources().getColor(R.color.text_color));
        textView.setTextSize(17f);
        int padding = DensityUtil.dpToPx(this, 15f);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.WHITE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                sendResetEmail();
            }
        });

        // UNSPECIFIED specs give the text's natural size, so the popup can be created exactly as
        // large as its content before the view has a parent.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupHeight = textView.getMeasuredHeight();

        popupWindow = new PopupWindow(textView, textView.getMeasuredWidth(), popupHeight, true);
        // A non-null background lets the focusable popup be dismissed by touching outside it or
        // pressing back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Place the popup to the left of the anchor's center
        int xoff = -(textView.getMeasuredWidth()) + (anchor.getWidth() / 2);
        // Worked example: a 200px-wide popup on a 100x60 anchor gives xoff -200 + 50 = -150 and
        // yoff -30. showAsDropDown starts at the anchor's bottom-left, so the popup's right edge
        // lands on the anchor's horizontal centre and its top on the anchor's vertical centre.
        int yoff = -anchor.getHeight() / 2;
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        // This local list shadows the field, so only the permissions still missing are requested.
        List<String> permissions = new ArrayList<>();
        if (!PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            showSplash();
        } else {
            String[] missingPermissions = new String[permissions.size()];
            permissions.toArray(missingPermissions);
            // 0x400 must match the request code tested in onRequestPermissionsResult, or the grant
            // result is ignored.
            requestPermissions(missingPermissions, 0x400);
        }
    }

    /**
     * Case trace: fromKey 0 and no password shows only the ad with finishOnDismiss set, so the
     * activity closes with it. fromKey 0 with a password shows the ad plus the pad and logs
     * enter_by_pin. fromKey 1 shows only the pad.
     */
    private void showSplash() {
        splashView = (SplashView) findViewById(R.id.splashView);
        fromKey = getIntent().getIntExtra("from_key", 0);
        if (fromKey != 1 && !AppSettings.getInstance().hasPassword()) {
            splashView.finishOnDismiss = true;
        }
        if (fromKey != 1) {
            splashView.setVisibility(View.VISIBLE);
            splashView.loadAd();
        }
        if (fromKey == 1 || AppSettings.getInstance().hasPassword()) {
            findViewById(R.id.password_root).setVisibility(View.VISIBLE);
            initPasswordView();
            updateFindPasswordButton();
            if (fromKey != 1 && AppSettings.getInstance().hasPassword()) {
                MobclickAgent.onEvent(this, "enter_by_pin");
            }
        }
    }

    /**
     * The link is visible only when errorCount is exactly 2 when this runs. It runs once, right
     * after the pad is created, so later failures reach the link only through onLockout.
     */
    private void updateFindPasswordButton() {
        findPasswordView = findViewById(R.id.find_password);
        if (passwordView.errorCount == 2) {
            findPasswordView.setVisibility(View.VISIBLE);
            findPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFindPasswordPopup(v);
                }
            });
        } else {
            findPasswordView.setVisibility(View.GONE);
        }
    }

    private void initPasswordView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.word_root);
        passwordView = new PatternPasswordView(this);
        frameLayout.addView(passwordView);
        // Pad status is 2 on a normal launch and 0 when fromKey is 1, unless the caller supplies
        // "status_key"; "real_key" defaults to true.
        int defaultStatus = 2;
        if (fromKey == 1) {
            defaultStatus = 0;
        }
        passwordView.setStatus(getIntent().getIntExtra("status_key", defaultStatus));
        passwordView.setRealStatus(getIntent().getBooleanExtra("real_key", true));
        passwordView.setPasswordListener(new BasePasswordView.PasswordListener() {
            @Override
            public void onVerified() {
                finish();
                // Called right after finish so the fade animation applies to this exit.
                overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
            }

            @Override
            public void onLockout() {
                // The popup is placed beside this view, so it has to be shown and laid out.
                findPasswordView.setVisibility(View.VISIBLE);
                // findPasswordView is assigned in updateFindPasswordButton, which showSplash calls
                // right after initPasswordView, so it is set before user input can cause a
                // lockout.
                showFindPasswordPopup(findPasswordView);
            }
        });
    }

    // Opens a mail draft to feedback; the stored password is never put in it. Nothing happens
    // when no mail app is installed.
    private void sendResetEmail() {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@notes.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.find_password));
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside fromKey 1 the press is swallowed, so back cannot dismiss the lock screen.
        if (1 == fromKey) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is inflated into the
        // fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.password_activity);
        // Runtime permissions exist only from API 23; older versions grant them at install, so the
        // splash shows at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            showSplash();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // passwordView stays null until showSplash creates it, for example while permissions are
        // pending or when there is no password and fromKey is not 1; in that case the new intent
        // is ignored.
        if (passwordView == null) {
            return;
        }
        // Unlike initPasswordView, the default here comes from isPasswordEnabled: 2 if enabled,
        // else 0. The status is read from the passed intent because getIntent() still returns the
        // original one, since setIntent is not called.
        int defaultStatus = 0;
        if (AppSettings.getInstance().isPasswordEnabled()) {
            defaultStatus = 2;
        }
        passwordView.setStatus(intent.getIntExtra("status_key", defaultStatus));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Three outcomes: all granted shows the splash. If shouldShowRationale is false for the
        // full list, PermissionDialog is shown. Any other refusal finishes with -100.
        if (requestCode == 0x400) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                showSplash();
            } else if (!PermissionUtils.shouldShowRationale(this, this.permissions)) {
                PermissionDialog permissionDialog = new PermissionDialog(this, this.permissions);
                permissionDialog.setListener(new PermissionDialog.PermissionResultListener() {
                    @Override
                    public void onResult(boolean exit) {
                        // Set before the exit check, so even when the dialog does not exit,
                        // onResume re-checks the grants.
                        pendingPermissionCheck = true;
                        if (exit) {
                            setResult(-100);
                            finish();
                        }
                    }
                }).show();
            } else {
                setResult(-100);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so later resumes skip the check. Both permissions must now be
        // held, otherwise the activity ends with -100.
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            if (PermissionUtils.hasPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            })) {
                showSplash();
            } else {
                setResult(-100);
                finish();
            }
        }
    }
}
