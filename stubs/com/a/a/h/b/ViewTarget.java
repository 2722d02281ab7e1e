// Stands in for the image library's ViewTarget (com.a.a.h.b), not served under this name: holds
// the view, and gives the Target members that ImageViewTarget and its subclasses leave open.
package com.a.a.h.b;

import android.view.View;
import android.view.ViewTreeObserver;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * A {@link Target} that loads into a {@link View}.
 *
 * @param <T> The type of view.
 * @param <Z> The type of resource the view shows.
 */
public abstract class ViewTarget<T extends View, Z> implements Target<Z> {
    protected final T view;
    private Request request;

    public ViewTarget(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    /**
     * Reports the view's size inside its padding. A view that has no size yet reports it from
     * the first draw pass after it gets one.
     */
    @Override
    public void getSize(final SizeReadyCallback cb) {
        if (getWidth() > 0 && getHeight() > 0) {
            cb.onSizeReady(getWidth(), getHeight());
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getWidth() > 0 && getHeight() > 0) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    cb.onSizeReady(getWidth(), getHeight());
                }
                return true;
            }
        });
    }

    private int getWidth() {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int getHeight() {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
