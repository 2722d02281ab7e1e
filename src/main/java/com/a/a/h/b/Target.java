package com.a.a.h.b;

import android.graphics.drawable.Drawable;

import com.a.a.h.a.Transition;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * Receives the placeholder, result, error and clear callbacks for one load destination. Through
 * LifecycleListener it also gets onStart and onStop, which GifImageViewTarget uses to resume and
 * pause animation.
 */
public interface Target<R> extends LifecycleListener {

    /**
     * Called when the target is no longer displaying any content.
     */
    void onLoadCleared(Drawable placeholder);

    /**
     * Called when a load begins. Targets usually show the placeholder drawable here.
     */
    void onLoadStarted(Drawable placeholder);

    /**
     * Called with the loaded resource once the load is complete.
     *
     * @param resource The loaded resource.
     * @param transition The transition to apply, may be null.
     */
    void onResourceReady(R resource, Transition<? super R> transition);

    /**
     * Called when a load fails.
     *
     * @param e The exception that caused the load to fail.
     * @param errorDrawable The drawable to show for the failed load.
     */
    void onLoadFailed(Exception e, Drawable errorDrawable);


    /**
     * Stores the request currently associated with this target.
     *
     * @param request The current {@link Request} token.
     */
    void setRequest(Request request);

    /**
     * Returns the previously set request token.
     */
    Request getRequest();

    /**
     * Called when the target needs to know the dimensions of the view to load the resource into.
     *
     * @param cb The callback to notify when this {@link com.a.a.h.b.Target} has a size.
     */
    void getSize(SizeReadyCallback cb);
}
