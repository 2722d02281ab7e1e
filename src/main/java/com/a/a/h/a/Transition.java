package com.a.a.h.a;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An interface for animating a transition between an existing resource or placeholder that may be
 * applied to a view and a new resource.
 *
 * @param <R> The type of resource this transition will animate to.
 */
public interface Transition<R> {

    /**
     * Gives {@link Transition} implementations access to the view and its current drawable.
     */
    interface ViewAdapter {
        /**
         * Null when the view shows nothing. CrossFadeTransition then uses its fallback.
         */
        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);

        /**
         * May be null, and AnimationTransition then skips its animation.
         */
        View getView();
    }

    /**
     * Returns true if the transition has put the resource on the view itself.
     */
    boolean transition(R current, ViewAdapter adapter);
}
