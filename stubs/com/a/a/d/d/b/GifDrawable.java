// Stands in for the image library's GIF drawable (com.a.a.d.d.b.GifDrawable), not served under
// this name: a Drawable that plays its frames in turn, with the members GifImageViewTarget and
// SquaringDrawable call.
package com.a.a.d.d.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Shows frames[0] until started, then each frame for frameDuration ms. One frame is a still image
 * and does not animate.
 */
public class GifDrawable extends Drawable implements Animatable {
    private final Drawable[] frames;
    private final int frameDuration;
    private int frameIndex;
    /**
     * Loops to play before stopping on the last frame. Values of 0 and below loop forever.
     */
    private int loopCount = -1;
    private int loops;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frameIndex == frames.length - 1) {
                loops++;
                if (loopCount > 0 && loops >= loopCount) {
                    running = false;
                    return;
                }
            }
            frameIndex = (frameIndex + 1) % frames.length;
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDuration);
        }
    };

    public GifDrawable(Drawable[] frames, int frameDuration) {
        this.frames = frames;
        this.frameDuration = frameDuration;
    }

    /**
     * Whether this drawable animates, which takes more than one frame.
     */
    public boolean isAnimated() {
        return frames.length > 1;
    }

    /**
     * Sets the loop count; -1 loops forever.
     */
    public void setLoopCount(int loopCount) {
        // This stub accepts any value and loops forever on 0. Glide's GifDrawable throws for
        // counts below -1 and reads 0 as the GIF's own loop count.
        this.loopCount = loopCount;
    }

    @Override
    public void start() {
        if (running || !isAnimated()) {
            return;
        }
        running = true;
        loops = 0;
        scheduleSelf(nextFrame, SystemClock.uptimeMillis() + frameDuration);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames.length == 0) {
            return;
        }
        Drawable frame = frames[frameIndex];
        frame.setBounds(getBounds());
        frame.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.length == 0 ? -1 : frames[0].getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.length == 0 ? -1 : frames[0].getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable frame : frames) {
            frame.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable frame : frames) {
            frame.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
