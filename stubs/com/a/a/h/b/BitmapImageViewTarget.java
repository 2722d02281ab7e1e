// Stands in for the image library's BitmapImageViewTarget (com.a.a.h.b), not served under this
// name: the target ViewTargetFactory builds for Bitmap resources.
package com.a.a.h.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a {@link Bitmap} in an {@link ImageView}.
 */
public class BitmapImageViewTarget extends ImageViewTarget<Bitmap> {

    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
