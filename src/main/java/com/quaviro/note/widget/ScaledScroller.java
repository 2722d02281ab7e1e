/*
 * Scroller whose startScroll hands the parent a duration multiplied by the durationScale field.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * 继承Scroller类，重写startScroll()方法，给时长乘以一个系数后再调用父类的方法。
 */
public class ScaledScroller extends Scroller {
    private double durationScale;

    protected ScaledScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates, e.g. 250 ms at scale 0.333 becomes 83.
        super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
    }

}
