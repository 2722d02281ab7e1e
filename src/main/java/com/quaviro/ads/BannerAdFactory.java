/*
 * Builds a banner ad view with a refresh setting of 30, starts its ad request and returns the view
 * at once, before any ad arrives, so the caller can add it to a layout.
 */
package com.quaviro.ads;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class BannerAdFactory {
  public static View createBanner(Activity activity) {
    BannerView bv  = new BannerView(activity, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
    bv.setRefresh(30);
    bv.setADListener(new AbstractBannerADListener() {
      @Override
      public void onNoAD(AdError adError) {
      }
      @Override
      public void onADReceiv() {
      }
    });
    bv.loadAD();
    return bv;
  }
}
