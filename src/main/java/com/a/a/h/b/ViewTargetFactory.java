package com.a.a.h.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.d.d.b.GifDrawable;

/**
 * Produces {@link BitmapImageViewTarget bitmap}, {@link GifImageViewTarget gif} and
 * {@link DrawableImageViewTarget drawable} targets.
 */
public class ViewTargetFactory {
    /**
     * Returns an appropriate subclass of {@link ViewTarget} based on the type of resource.
     *
     * @param view The view to wrap.
     * @param clazz The type of resource the target will receive.
     * @param <Z> The type of resource.
     */
    @SuppressWarnings("unchecked")
    public <Z> Target<Z> buildTarget(ImageView view, Class<Z> clazz) {
        // GifDrawable is a Drawable, since it is passed to setImageDrawable. This test must come
        // before the general Drawable test, or GIFs would get a DrawableImageViewTarget.
        if (GifDrawable.class.isAssignableFrom(clazz)) {
            return (Target<Z>) new GifImageViewTarget(view);
        } else if (Bitmap.class.equals(clazz)) {
            return (Target<Z>) new BitmapImageViewTarget(view);
        } else if (Drawable.class.isAssignableFrom(clazz)) {
            return (Target<Z>) new DrawableImageViewTarget(view);
        } else {
            // Any other resource type fails here, when the target is built, rather than when a
            // resource is delivered.
            throw new IllegalArgumentException("Unhandled class: " + clazz
                    + ", try .as*(Class).transcode(ResourceTranscoder)");
        }
    }
}
