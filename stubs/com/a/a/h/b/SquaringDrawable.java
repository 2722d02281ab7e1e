// Stands in for the image library's SquaringDrawable (com.a.a.h.b), not served under this name:
// the wrapper GifImageViewTarget puts round a nearly square GIF.
package com.a.a.h.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.a.a.d.d.b.GifDrawable;

/**
 * Draws the wrapped GifDrawable with a square intrinsic size of the given side, so an ImageView
 * scales it to fill its width. Animation calls and redraws pass through to and from the wrapped
 * drawable.
 */
public class SquaringDrawable extends GifDrawable implements Drawable.Callback {
    private final GifDrawable wrapped;
    private final int side;

    public SquaringDrawable(GifDrawable wrapped, int side) {
        super(new Drawable[0], 0);
        this.wrapped = wrapped;
        this.side = side;
        wrapped.setCallback(this);
    }

    @Override
    public boolean isAnimated() {
        return wrapped.isAnimated();
    }

    @Override
    public void setLoopCount(int loopCount) {
        wrapped.setLoopCount(loopCount);
    }

    @Override
    public void start() {
        wrapped.start();
    }

    @Override
    public void stop() {
        wrapped.stop();
    }

    @Override
    public boolean isRunning() {
        return wrapped.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        return side;
    }

    @Override
    public int getIntrinsicHeight() {
        return side;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        wrapped.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
