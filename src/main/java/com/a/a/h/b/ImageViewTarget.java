package com.a.a.h.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.h.a.Transition;

/**
 * A base {@link com.a.a.h.b.Target} for
 * displaying resources in {@link android.widget.ImageView}s that provides default placeholder and
 * exception handling, and allows subclasses to optionally handle
 * animations.
 *
 * @param <Z> The type of resource that will be set on the {@link android.widget.ImageView}.
 */
public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z>
    implements Transition.ViewAdapter {

  public ImageViewTarget(ImageView view) {
    super(view);
  }

  /**
   * Sets the given {@link Drawable} on the view using
   * {@link ImageView#setImageDrawable(Drawable)}.
   *
   * @param placeholder {@inheritDoc}
   */
  @Override public void onLoadStarted(Drawable placeholder) {
    // A null placeholder clears the image.
    view.setImageDrawable(placeholder);
  }

  /**
   * Sets the given {@link Drawable} on the view using
   * {@link ImageView#setImageDrawable(Drawable)}.
   *
   * @param errorDrawable {@inheritDoc}
   */
  @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
    view.setImageDrawable(errorDrawable);
  }

  /**
   * Lets the transition show the resource; if there is no transition or it does not set the
   * resource itself, {@link #setResource(Object)} is called.
   *
   * @param resource {@inheritDoc}
   */
  @Override
  @SuppressWarnings("deprecation") public void onResourceReady(Z resource,
                                                               Transition<? super Z> transition) {
    // A null transition, or one that returns false, leaves setting the resource to the subclass.
    // When it returns true the view already shows the transition's drawable, and setting the
    // resource again would replace it.
    if (transition == null || !transition.transition(resource, this)) {
      setResource(resource);
    }
  }

  /**
   * Lets transitions put a TransitionDrawable on the view in place of the plain resource.
   */
  @Override public void setDrawable(Drawable drawable) {
    view.setImageDrawable(drawable);
  }

  @Override  public Drawable getCurrentDrawable() {
    // Null when the view has no image, which makes CrossFadeTransition use its fallback.
    return view.getDrawable();
  }

  @Override public void onLoadCleared(Drawable placeholder) {
    // As in onLoadStarted, a null placeholder leaves the view empty.
    view.setImageDrawable(placeholder);
  }

  /**
   * Expected to be invoked when transition does not handle resource view update.
   *
   * @param resource The resource to show.
   */
  protected abstract void setResource(Z resource);
}
