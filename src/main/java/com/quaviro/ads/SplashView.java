/*
 * Shows a splash screen with the app name and, when enabled in settings, a splash ad, then closes
 * either by finishing the host Activity or by fading out and hiding. Every close goes through
 * message 1 on the handler, which sets finished so later ad callbacks are ignored. loadAd
 * schedules a fallback close and the ad callbacks move or cancel it: a shown ad cancels it and
 * waits for dismissal, a failed ad closes soon. The context must be an Activity.
 */
package com.quaviro.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.note.util.AppSettings;
import com.qb.ad.sdk.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashView extends RelativeLayout implements SplashADListener {

    private boolean finished = false;
    private long startTime;
    public boolean finishOnDismiss = false;

    private ViewGroup adContainer;
    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.splash_activity, this);
        TextView appName = view.findViewById(R.id.app_name);
        appName.setText(R.string.app_name);
        adContainer = view.findViewById(R.id.splash_container);
    }

    public void loadAd() {
        if (!AppSettings.getInstance().isSplashAdEnabled()) {
            // With splash ads disabled the splash simply closes after one second.
            handler.sendEmptyMessageDelayed(1, 1000);
            return;
        }
        // If the ad neither shows nor fails within three seconds, this message closes the splash.
        handler.sendEmptyMessageDelayed(1, 3000);
        startTime = System.currentTimeMillis();
        new SplashAD((Activity) getContext(), adContainer, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID", this);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                finished = true;
                // Chooses between ending the whole Activity with an alpha transition and fading
                // only this view out to GONE.
                if (finishOnDismiss) {
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(animation);
                }

            }
        }
    };

    /**
     * A close still queued when the view leaves its window is dropped with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onADDismissed() {
        if (finished) {
            return;
        }
        // Any pending timeout is replaced by an immediate close.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {
        if (finished) {
            return;
        }
    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events reaching this view are consumed so they cannot leave the splash
        // early.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onADPresent() {
        if (finished) {
            return;
        }
        // Once the ad is visible the timeout is cancelled, so only onADDismissed closes the
        // splash.
        handler.removeMessages(1);
        AppSettings.getInstance().onSplashAdShown();
    }

    @Override
    public void onNoAD(AdError adError) {
        if (finished) {
            return;
        }
        // Keeps the splash up about one second after loadAd even on fast failures: failing at 400
        // ms closes at 1400 ms, while failing at 1500 ms closes immediately.
        if (System.currentTimeMillis() - startTime > 1000) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        } else {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }
}
