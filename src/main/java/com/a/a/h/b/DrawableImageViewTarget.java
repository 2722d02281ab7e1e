/*
 * Displays a loaded resource in an ImageView by casting it to a Drawable and setting it as the
 * image.
 */
package com.a.a.h.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableImageViewTarget extends ImageViewTarget {

  public DrawableImageViewTarget(ImageView view) {
    super(view);
  }

  /**
   * A resource that is not a Drawable throws ClassCastException here.
   */
  @Override protected void setResource(Object resource) {
    showDrawable((Drawable) resource);
  }

  protected void showDrawable(Drawable drawable) {
    ((ImageView) view).setImageDrawable(drawable);
  }
}
