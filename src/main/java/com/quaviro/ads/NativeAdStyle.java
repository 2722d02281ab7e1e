/*
 * Requests native express ads for a given layout type and passes the resulting views, and any
 * close events, on to an AdLoadCallback. The owner calls load to start a request; the SDK then
 * calls back onADLoaded or onADClosed on this object, which forwards them to the callback.
 * destroyView and renderView act only on NativeExpressADView instances and ignore any other view.
 */
package com.quaviro.ads;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAdStyle implements NativeExpressAD.NativeExpressADListener {
    AdLoadCallback callback;

    public interface AdLoadCallback {
        void onAdsLoaded(List<View> views);

        void onAdViewClosed(View view);
    }

    public NativeAdStyle(AdLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Type 0 asks for 3 ads, types 1 and 3 ask for 1, and every other type, including 2, uses the
     * default position and asks for 3.
     */
    public void load(Context context, int type) {
        String posId;
        int adCount = 3;
        switch (type) {
            case 0:
                posId = "YOUR_NATIVE_VIDEO_POS_ID";
                break;
            case 1:
                posId = "YOUR_LEFT_RIGHT_POS_ID";
                adCount = 1;
                break;
            case 3:
                posId = "YOUR_DOUBLE_VIDEO_POS_ID";
                adCount = 1;
                break;
            default:
                posId = "YOUR_NATIVE_PIC_POS_ID";
                break;
        }

        ADSize adSize= new ADSize(-1, -2);
        NativeExpressAD adLoader = new NativeExpressAD(context, adSize, "YOUR_APP_ID", posId, this);
        // Video ads are configured to start muted.
        VideoOption option =new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build();
        adLoader.setVideoOption(option);
        adLoader.loadAD(adCount);
    }

    public void destroyView(View view) {
        if (null == view) {
            return;
        }
        if (view instanceof NativeExpressADView) {
            ((NativeExpressADView)view).destroy();
        }
    }

    public void renderView(View view) {
        // A null view fails the instanceof test, so no separate null check is needed here.
        if (view instanceof NativeExpressADView) {
            ((NativeExpressADView)view).render();
        }
    }
    /**
     * 拉取广告成功调用
     *
     * @param adList
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // Without a callback, or when the ad list is null or empty, the result is dropped and
        // nothing is reported.
        if (null == callback) {
            return;
        }
        if (null == adList || adList.isEmpty()) {
            return;
        }
        // The list is copied because a List of NativeExpressADView cannot be passed where a List
        // of View is expected.
        List<View> views = new ArrayList<>();
        views.addAll(adList);
        callback.onAdsLoaded(views);
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        if (null == callback) {
            return;
        }
        callback.onAdViewClosed(adView);
    }

    /**
     * 拉取广告失败调用
     *
     * @param adError
     */
    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }
}
