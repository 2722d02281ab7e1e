// Stands in for the image library's TransitionFactory (com.a.a.h.a), not served under this name:
// the one method the project's transition factories implement.
package com.a.a.h.a;

/**
 * Builds the Transition for a resource, given whether it came from the memory cache and whether
 * it is the first resource the target shows.
 *
 * @param <R> The type of resource the transitions display.
 */
public interface TransitionFactory<R> {

    Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource);
}
