package com.a.a.h.b;

import android.widget.ImageView;

import com.a.a.d.d.b.GifDrawable;
import com.a.a.h.a.Transition;

/**
 * A simple {@link com.a.a.h.b.Target}
 * implementation for displaying {@link com.a.a.d.d.b.GifDrawable}s to
 * {@link android.widget.ImageView}s and automatically handling animating and
 * stopping the GIF at appropriate times.
 */
public class GifImageViewTarget extends ImageViewTarget<GifDrawable> {

    /**
     * The one-argument constructor passes -1. The value goes unchanged to
     * drawable.setLoopCount(int) when a resource arrives.
     */
    private int loopCount;

    /**
     * Null until the first resource arrives. Kept so onStart and onStop can resume and pause the
     * drawable last shown.
     */
    private GifDrawable gifDrawable;

    public GifImageViewTarget(ImageView view) {
        this(view, -1);
    }

    public GifImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    protected void setResource(GifDrawable resource) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onResourceReady(GifDrawable resource,
            Transition<? super GifDrawable> transition) {
        GifDrawable drawable = resource;
        // When both the view and the drawable are nearly square, wrap the drawable so that it
        // fills the view's width.
        if (!drawable.isAnimated()) {
            // Example: a 300x306 view gives about 0.98, within 0.05 of square. A zero height gives
            // infinity or NaN, and the check then fails.
            final float widthRatio = view.getWidth() / (float) view.getHeight();
            final float drawableRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            // Allowed distance from a square ratio
            final float delta = 0.05f;
            if (Math.abs(widthRatio - 1f) <= delta && Math.abs(drawableRatio - 1f) <= delta) {
                // The wrapper is still a GifDrawable, so the rest of the method treats it like the
                // original.
                drawable = new SquaringDrawable(drawable, view.getWidth());
            }
        }

        // The transition or setResource runs first. The wrapper, if made, is then the drawable
        // stored and started.
        super.onResourceReady(drawable, transition);
        this.gifDrawable = drawable;

        // The loop count is set before start so the first run already uses it.
        drawable.setLoopCount(loopCount);
        drawable.start();
    }

    @Override
    public void onStart() {
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    @Override
    public void onStop() {
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }
}
