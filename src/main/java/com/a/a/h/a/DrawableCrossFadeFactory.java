package com.a.a.h.a;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A factory class that produces a cross fade between the {@link android.graphics.drawable.Drawable}
 * currently shown by the view and the new resource, falling back to a fade-in animation for the
 * first resource.
 *
 * @param <T> The type of {@link android.graphics.drawable.Drawable} that will be shown in the
 *           {@link com.a.a.h.a.Transition}.
 */
public class DrawableCrossFadeFactory<T extends Drawable> implements TransitionFactory<T> {
    /**
     * The fade-in used when there is nothing to cross fade from. It is built only for first,
     * non-cached loads; later loads get no animation.
     */
    private final AnimationTransitionFactory<T> animationFactory;
    private final int duration;
    /**
     * Both transitions are created on first use and then returned by every later build call.
     */
    private Transition<T> defaultTransition;
    private Transition<T> firstResourceTransition;

    /**
     * Creates a factory using a 300ms duration for the cross fade.
     */
    public DrawableCrossFadeFactory() {
        // The default cross fade lasts 300 ms.
        this(300);
    }

    /**
     * Creates a factory using the given duration for the cross fade.
     *
     * @param duration The duration in milliseconds of the cross fade animation.
     */
    public DrawableCrossFadeFactory(int duration) {
        this(new AnimationTransitionFactory<T>(new FadeAnimationFactory(duration)), duration);
    }

    DrawableCrossFadeFactory(AnimationTransitionFactory<T> animationFactory, int duration) {
        this.animationFactory = animationFactory;
        this.duration = duration;
    }

    private Transition<T> getFirstResourceTransition() {
        if (firstResourceTransition == null) {
            // Built as a first, non-cached load, so the animation factory returns its fade-in. The
            // cross fade runs it only when the view has no current drawable.
            Transition<T> fallback = animationFactory.build(false /*isFromMemoryCache*/,
                    true /*isFirstResource*/);
            firstResourceTransition = new CrossFadeTransition<T>(fallback, duration);
        }
        return firstResourceTransition;
    }

    private Transition<T> getDefaultTransition() {
        if (defaultTransition == null) {
            // With isFirstResource false the animation factory returns NoTransition. A later
            // resource is then shown without animation when there is nothing to fade from.
            Transition<T> fallback = animationFactory.build(false /*isFromMemoryCache*/,
                    false /*isFirstResource*/);
            defaultTransition = new CrossFadeTransition<T>(fallback, duration);
        }
        return defaultTransition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Transition<T> build(boolean isFromMemoryCache, boolean isFirstResource) {
        // A memory-cache hit always shows at once with no animation, even when isFirstResource is
        // also true.
        if (isFromMemoryCache) {
            return NoTransition.get();
        } else if (isFirstResource) {
            return getFirstResourceTransition();
        } else {
            return getDefaultTransition();
        }
    }

    private static class FadeAnimationFactory implements AnimationTransition.AnimationFactory {
        private final int duration;

        FadeAnimationFactory(int duration) {
            this.duration = duration;
        }

        @Override
        public Animation createAnimation() {
            // Goes from fully transparent to fully opaque over the configured duration.
            AlphaAnimation result = new AlphaAnimation(0f, 1f);
            result.setDuration(duration);
            return result;
        }
    }
}
