package com.a.a.h.a;

/**
 * The {@link com.a.a.h.a.TransitionFactory}
 * for Android's {@link android.view.animation.Animation} framework.
 *
 * @param <R> The type of resource that will be animated.
 */
public class AnimationTransitionFactory<R> implements TransitionFactory<R> {
  private final AnimationTransition.AnimationFactory animationFactory;
  private Transition<R> cachedTransition;

  AnimationTransitionFactory(AnimationTransition.AnimationFactory animationFactory) {
    this.animationFactory = animationFactory;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
    // Only a first resource that did not come from memory cache is animated. Cached hits and later
    // resources get NoTransition.
    return isFromMemoryCache || !isFirstResource
        ? NoTransition.<R>get()
        : getResourceTransition();
  }

  private Transition<R> getResourceTransition() {
    // One AnimationTransition is made on first use and reused. It holds only the animation
    // factory.
    if (cachedTransition == null) {
      cachedTransition = new AnimationTransition<>(animationFactory);
    }
    return cachedTransition;
  }
}
