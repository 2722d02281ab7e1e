// Stands in for uk.co.senab.photoview.HackyViewPager, which the served PhotoView library does not
// hold: the ViewPager PictureViewActivity pages its PhotoViews with.
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * PhotoView's pinch zoom can make ViewPager's intercept throw IllegalArgumentException
 * ("pointerIndex out of range") when a finger is lifted. The event is then left to the child
 * instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
