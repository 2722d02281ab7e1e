package com.a.a.h.a;

import android.view.View;
import android.view.animation.Animation;

/**
 * Applies an {@link android.view.animation.Animation}
 * to a target view and returns {@code false}.
 *
 * @param <R> The type of resource.
 */
public class AnimationTransition<R> implements Transition<R> {
  private final AnimationFactory animationFactory;

  AnimationTransition(AnimationFactory animationFactory) {
    this.animationFactory = animationFactory;
  }

  @Override
  public boolean transition(R current, ViewAdapter adapter) {
    // With no view nothing animates. Returning false still makes the caller set the resource.
    View view = adapter.getView();
    if (view != null) {
      // Cancels any animation still running on the view before starting a fresh one.
      view.clearAnimation();
      view.startAnimation(animationFactory.createAnimation());
    }
    return false;
  }

  interface AnimationFactory {
    /**
     * Called once per transition, so each call should return a new Animation.
     */
    Animation createAnimation();
  }
}
