// Stands in for the Tencent ad SDK's AbstractBannerADListener (com.qq.e.ads.banner): the two
// callbacks BannerAdFactory overrides.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();
}
