// Stands in for the Tencent ad SDK's SplashADListener (com.qq.e.ads.splash): the callbacks
// SplashView implements.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onADExposure();

    void onADClicked();

    void onADTick(long l);

    void onADPresent();

    void onNoAD(AdError adError);
}
