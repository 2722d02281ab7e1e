/*
 * Loads native ads once through a NativeAdStyle, keeps the views its callback delivers, and later
 * places the first of them into a FrameLayout and renders it. loadAds must run and its callback
 * must deliver views before showAd has anything to attach; until then showAd does nothing.
 */
package com.quaviro.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class AdManager {
    private List<View> adViews;
    private NativeAdStyle adLoader;

    NativeAdStyle.AdLoadCallback adCallback = new NativeAdStyle.AdLoadCallback() {
        @Override
        public void onAdsLoaded(List<View> views) {
            adViews = views;
        }

        @Override
        public void onAdViewClosed(View view) {

        }
    };

    private void attachAdView(FrameLayout frameLayout) {
        if (null == adViews || adViews.isEmpty()) {
            return;
        }
        View ad = adViews.get(0);
        // A view can have only one parent, so it is removed from any earlier container before
        // being added here.
        if (null != ad.getParent() && ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        frameLayout.addView(ad, lp);
        adLoader.renderView(ad);
    }

    public void destroyAds() {
        if (null == adViews || adViews.isEmpty()) {
            return;
        }
        if (null == adLoader) {
            return;
        }
        for (View view : this.adViews) {
            adLoader.destroyView(view);
        }
    }

    public void loadAds(Context context, int type) {
        // Only the first call creates a loader and requests ads; later calls do nothing, whatever
        // their type.
        if (null == this.adLoader) {
            this.adLoader = new NativeAdStyle(adCallback);
            this.adLoader.load(context, type);
        }
    }

    public void showAd(FrameLayout frameLayout) {
        attachAdView(frameLayout);
    }



}
