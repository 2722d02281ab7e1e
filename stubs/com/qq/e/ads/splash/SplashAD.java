// Stands in for the Tencent ad SDK's SplashAD (com.qq.e.ads.splash): no network and no id check.
// It never has an ad, and reports onNoAD so SplashView closes on its own timer.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /**
     * Reports on the main thread, after the constructor returns, as a network load would.
     */
    public SplashAD(Activity activity, ViewGroup adContainer, String appId, String posId,
            final SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports no ad, unlike the real SDK.
                listener.onNoAD(new AdError());
            }
        });
    }
}
