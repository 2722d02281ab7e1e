/*
 * Draws one dot per page of a ViewPager and marks the current page's dot. setViewPager hooks two
 * callbacks: a page change only redraws, while an adapter data change remeasures and redraws,
 * since the row's width depends on the count. Sizes are kept in dp and multiplied by the screen
 * density in both onMeasure and onDraw. Size setters request layout, and colour setters only
 * redraw.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot in the selected colour. Sizes are set
 * in dp; the dots are centred across the view's width.
 */
public class CircleIndicator extends View {
    private ViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once in the constructor.
     */
    private float density;

    /**
     * All four sizes are in dp and start at 0, so a radius left at 0 draws nothing visible.
     */
    private int dotMargin;
    private int radius;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Colour ints that are left unset stay 0, which Android treats as fully transparent.
     */
    private int selected_color;
    private int unselected_color;

    /**
     * A changed page count resizes the row of dots.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Call after the pager has its adapter; the dots follow that adapter's count and the pager's
     * current page.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The observer is only registered with an adapter present at this call, so set the adapter
        // first.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Space between two dots, in dp.
     */
    public void setDotMargin(int dotMargin) {
        this.dotMargin = dotMargin;
        requestLayout();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    /**
     * Space above the dots, in dp.
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        requestLayout();
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        requestLayout();
    }

    public void setSelected_color(int selected_color) {
        this.selected_color = selected_color;
        invalidate();
    }

    public void setUnselected_color(int unselected_color) {
        this.unselected_color = unselected_color;
        invalidate();
    }

    /**
     * Returns 0 before setViewPager or when there is no adapter; onMeasure then asks for zero
     * width, and onDraw draws nothing.
     */
    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: 3 dots, radius 4, margin 6, density 2 give (3*8 + 2*6) * 2 = 72 px.
        int width = count == 0 ? 0 : (int) ((count * 2 * radius + (count - 1) * dotMargin) * density);
        int height = (int) ((paddingTop + 2 * radius + paddingBottom) * density);
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float r = radius * density;
        // Distance between dot centres: with radius 4, margin 6 and density 2, that is (8 + 6) * 2
        // = 28 px.
        float step = (2 * radius + dotMargin) * density;
        float rowWidth = count * 2 * r + (count - 1) * dotMargin * density;
        // Centres the row. In a 100 px view a 72 px row with r = 8 starts at (100 - 72) / 2 + 8 =
        // 22, so the centres fall at 22, 50 and 78.
        float x = (getWidth() - rowWidth) / 2 + r;
        float y = (paddingTop + radius) * density;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selected_color : unselected_color);
            canvas.drawCircle(x + i * step, y, r, paint);
        }
    }
}
