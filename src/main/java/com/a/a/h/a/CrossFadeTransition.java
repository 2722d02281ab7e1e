package com.a.a.h.a;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Animates a transition between the placeholder already set on the view and the given resource
 * using a cross fade animation.
 *
 * @param <T> The type of {@link android.graphics.drawable.Drawable} that will be shown in the
 *           transition.
 */
public class CrossFadeTransition<T extends Drawable> implements Transition<T> {
  private final Transition<T> fallbackTransition;
  private final int duration;

  /**
   * Constructor for a new cross fade animation.
   *
   * @param fallbackTransition The transition to use if there is no current
   *                           {@link android.graphics.drawable.Drawable} to cross fade from.
   * @param duration The duration of the cross fade animation.
   */
  public CrossFadeTransition(Transition<T> fallbackTransition, int duration) {
    this.fallbackTransition = fallbackTransition;
    this.duration = duration;
  }

  /**
   * Returns true only when it has put a TransitionDrawable on the view itself.
   */
  @Override
  public boolean transition(T current, Transition.ViewAdapter adapter) {
    Drawable previous = adapter.getCurrentDrawable();
    if (previous != null) {
      // The old drawable is layer 0 and the new one is layer 1, so startTransition fades from
      // previous to current.
      TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { previous,
          current });
      // Without cross fade, layer 0 stays drawn under layer 1 and shows through any transparent
      // pixels of the new drawable.
      transitionDrawable.setCrossFadeEnabled(true);
      transitionDrawable.startTransition(duration);
      adapter.setDrawable(transitionDrawable);
      return true;
    }

    // The fallback's result is ignored and false is returned, so the caller always sets the
    // resource in this case.
    fallbackTransition.transition(current, adapter);
    return false;
  }
}
