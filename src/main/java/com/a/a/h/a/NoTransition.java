package com.a.a.h.a;

/**
 * A transition that does no animation and returns {@code false}.
 *
 * @param <R> The type of resource the {@link com.a.a.h.a.Transition} will display.
 */
public class NoTransition<R> implements Transition<R> {
    /**
     * Shared by every resource type through unchecked casts. It holds no state and never reads or
     * creates an R value.
     */
    private static final NoTransition<?> NO_ANIMATION = new NoTransition<Object>();
    private static final TransitionFactory<?> NO_ANIMATION_FACTORY = new NoAnimationFactory<Object>();

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getFactory() {
        // The cast only changes the static type. The factory never touches R values.
        return (TransitionFactory<R>) NO_ANIMATION_FACTORY;
    }

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> get() {
        return (Transition<R>) NO_ANIMATION;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        // Intentionally do nothing, the caller sets the resource itself.
        return false;
    }

    public static class NoAnimationFactory<R> implements TransitionFactory<R> {

        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
            // Returns the same shared instance whatever the two flags are.
            return (Transition<R>) NoTransition.NO_ANIMATION;
        }
    }
}
