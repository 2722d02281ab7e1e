// Stands in for the Tencent ad SDK's banner ADSize (com.qq.e.ads.banner): the one size
// BannerAdFactory asks for.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
