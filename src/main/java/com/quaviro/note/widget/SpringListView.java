/*
 * ListView that can be pulled past its top or bottom with a rubber-band feel by moving its own y
 * position. onInterceptTouchEvent and onTouchEvent both pass events to handleTouch, which keeps
 * drag state across calls and consumes a move only while pulling; anything else falls through to
 * normal list handling. On release the view animates back to 0 if pulled down, otherwise to
 * restOffset.
 */
package com.quaviro.note.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;

import com.quaviro.note.util.DensityUtil;

public class SpringListView extends ListView {
    private AccelerateInterpolator interpolator = new AccelerateInterpolator(0.15f);

    private float lastRawY, downRawY;
    private float touchSlop;
    private float currentOffset;
    private int restOffset = 0;
    /**
     * Set when a finger is added or lifted, so the next move resets lastRawY instead of counting
     * the jump caused by the pointer change.
     */
    private boolean skipNextDelta = false;
    private boolean isDragging = false;

    public SpringListView(Context context) {
        this(context, null);
    }

    public SpringListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Turns off the platform over-scroll glow so only the pull effect shows.
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        // A drag starts only after 7dp of travel from the down point, so taps and small jitter
        // reach the list.
        touchSlop = DensityUtil.dpToPx(context, 7.0F);
        currentOffset = restOffset;
        animateTo(currentOffset, false);
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = event.getRawY();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                skipNextDelta = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                // A positive offset means the list was pulled down; otherwise it returns to
                // restOffset.
                if (currentOffset > 0) {
                    currentOffset = 0;
                } else {
                    currentOffset = restOffset;
                }
                animateTo(currentOffset, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, isDragging stays true until up or cancel, so later
                // small moves are not filtered.
                if (!isDragging && Math.abs(event.getRawY() - downRawY) <= touchSlop) {
                    break;
                } else {
                    isDragging = true;
                }
                if (skipNextDelta) {
                    skipNextDelta = false;
                    lastRawY = event.getRawY();
                }

                float rawDelta = event.getRawY() - lastRawY;
                lastRawY = event.getRawY();
                // Moves with no distance are not counted as a pull.
                if (Math.abs(rawDelta) <= 0)
                    break;
                // At rest, only start pulling when the list is at its bottom (dragging up) or top (dragging down)
                // A list with no rows is at both, so it pulls either way.
                if (currentOffset == restOffset && getChildCount() > 0 && !((
                        getLastVisiblePosition() == getCount() - 1
                                && getChildAt(getChildCount() - 1).getBottom() <= getHeight()
                                && rawDelta < 0
                        ) || (getFirstVisiblePosition() == 0
                        && getChildAt(0).getTop() == 0
                        && rawDelta > 0))) {
                    break;
                }
                // Halving gives resistance: a 40px finger move shifts the list 20px. Once the
                // offset leaves rest the edge check above is skipped, so the pull can continue
                // either way.
                currentOffset += rawDelta / 2;
                animateTo(currentOffset, false);
                // Consuming the move stops the list from scrolling while pulled; from
                // onInterceptTouchEvent it also takes the gesture away from the rows.
                return true;
        }
        return false;
    }

    /**
     * Animates the "y" property, the view's position within its parent, so offset 0 puts the
     * list's top at the parent's top. With withAnimator it runs 200 ms to currentOffset and
     * ignores translationY; otherwise it jumps to translationY with a zero-length animation. Both
     * callers pass currentOffset, so the target is the same either way.
     */
    public void animateTo(float translationY, boolean withAnimator) {
        ObjectAnimator animator;
        if (withAnimator) {
            animator = ObjectAnimator.ofFloat(this, "y", currentOffset);
            animator.setInterpolator(interpolator);
        } else {
            animator = ObjectAnimator.ofFloat(this, "y", translationY);
        }
        animator.setDuration(withAnimator ? 200 : 0);
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (handleTouch(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handleTouch(ev)) return true;
        return super.onTouchEvent(ev);
    }
}
