// Stands in for the Tencent ad SDK's native ADSize (com.qq.e.ads.nativ): the width and height of
// the native ad views, in pixels or as MATCH_PARENT (-1) / WRAP_CONTENT (-2).
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
