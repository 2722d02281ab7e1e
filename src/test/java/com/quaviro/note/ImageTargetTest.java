/*
 * Checks ViewTargetFactory's choice of ImageView target for each resource class, and how a
 * DrawableCrossFadeFactory transition puts a drawable into the view. From one drawable target it
 * checks three loads: a first load fades in with an AlphaAnimation, a later load shows a
 * TransitionDrawable from the old drawable to the new one, and a memory-cache hit shows with no
 * animation. As the test uses it, build takes the memory-cache flag first and the first-resource
 * flag second.
 */
package com.quaviro.note;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.a.a.d.d.b.GifDrawable;
import com.a.a.h.a.DrawableCrossFadeFactory;
import com.a.a.h.a.Transition;
import com.a.a.h.b.BitmapImageViewTarget;
import com.a.a.h.b.DrawableImageViewTarget;
import com.a.a.h.b.GifImageViewTarget;
import com.a.a.h.b.Target;
import com.a.a.h.b.ViewTargetFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageTargetTest {

    @Test
    public void imageTargets() {
        ImageView view = new ImageView(AppDriver.app());
        ViewTargetFactory factory = new ViewTargetFactory();
        assertTrue(factory.buildTarget(view, Bitmap.class) instanceof BitmapImageViewTarget);
        assertTrue(factory.buildTarget(view, GifDrawable.class) instanceof GifImageViewTarget);
        // BitmapDrawable is a Drawable subclass, so it gets the general drawable target rather
        // than the bitmap one.
        assertTrue(factory.buildTarget(view, BitmapDrawable.class) instanceof DrawableImageViewTarget);
        // A class that is neither a Bitmap nor a Drawable must throw IllegalArgumentException, and
        // the empty catch is the passing path. If nothing is thrown, the AssertionError fails the
        // test.
        try {
            factory.buildTarget(view, String.class);
            throw new AssertionError("String target built");
        } catch (IllegalArgumentException expected) {
        }

        // The first resource fades in, as there is nothing to cross-fade from.
        Target<Drawable> target = factory.buildTarget(view, Drawable.class);
        DrawableCrossFadeFactory<Drawable> fades = new DrawableCrossFadeFactory<>();
        Drawable first = new ColorDrawable(0xffff0000);
        // The flags false, true mean not from the memory cache and the first resource, which gives
        // the fade-in case.
        target.onResourceReady(first, fades.build(false, true));
        assertSame(first, view.getDrawable());
        assertTrue(view.getAnimation() instanceof AlphaAnimation);
        // The fade-in lasts 300 ms when the factory is built with no duration given.
        assertEquals(300, view.getAnimation().getDuration());

        // A later resource cross-fades from the one shown.
        Drawable second = new ColorDrawable(0xff00ff00);
        Transition<Drawable> crossFade = fades.build(false, false);
        target.onResourceReady(second, crossFade);
        // Layer 0 of the shown drawable is the old drawable and layer 1 the new one, so the view
        // cross-fades from first to second.
        TransitionDrawable shown = (TransitionDrawable) view.getDrawable();
        assertSame(first, shown.getDrawable(0));
        assertSame(second, shown.getDrawable(1));

        // A memory-cache hit shows at once.
        view.clearAnimation();
        target.onResourceReady(first, fades.build(true, true));
        assertSame(first, view.getDrawable());
        assertNull(view.getAnimation());
    }
}
