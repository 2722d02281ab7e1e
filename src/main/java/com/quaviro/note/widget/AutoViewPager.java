package com.quaviro.note.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns to the next page on a timer once startAutoScroll is called. After the last
 * page it goes back to the first.
 */
public class AutoViewPager extends ViewPager {
    /**
     * Time each page stays before the pager turns, in milliseconds.
     */
    private static final long INTERVAL = 3000;

    /**
     * Bound to the looper of the thread that builds the view, so the runnable runs where the pager
     * may be touched.
     */
    private final Handler handler = new Handler();

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or a single page there is nothing to turn to, but the timer keeps
            // running so pages added later still scroll.
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Wraps to the first page after the last: with 3 pages, from page 2 next is 3 and
                // the pager turns to 0.
                setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
            }
            // The runnable posts itself again, so the loop runs until stopAutoScroll removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling it again restarts the wait for the next turn rather than adding a second timer.
     */
    public void startAutoScroll() {
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, INTERVAL);
    }

    /**
     * The queued runnable holds this view; removing it ends the loop.
     */
    public void stopAutoScroll() {
        handler.removeCallbacks(scrollRunnable);
    }
}
