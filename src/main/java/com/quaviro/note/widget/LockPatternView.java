package com.quaviro.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern grid. A finger drawn across the cells builds the pattern, and lifting it reports
 * onPatternDetected. Each cell fills a third of the view's width and height, so cell (row, column)
 * has its centre at ((column + 0.5) * width / 3, (row + 0.5) * height / 3).
 */
public class LockPatternView extends View {

    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);

        void onPatternCleared();
    }

    /**
     * The wrong colour is the red PatternPasswordView uses for its error tips.
     */
    private static final int CORRECT_COLOR = Color.WHITE;
    static final int WRONG_COLOR = 0xfff4511e;

    private final Cell[][] cells = new Cell[3][3];
    /**
     * A cell is true here exactly when it is in pattern, which keeps any cell from joining the
     * pattern twice.
     */
    private final boolean[][] selected = new boolean[3][3];
    /**
     * Cells in the order they were taken, at most 9.
     */
    private final List<Cell> pattern = new ArrayList<>(9);
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first cell of a stroke until the finger lifts or the stroke is cancelled;
     * while true, the path's loose end follows the finger.
     */
    private boolean patternInProgress = false;
    private OnPatternListener onPatternListener;

    /**
     * Last finger position, the loose end of the path while drawing.
     */
    private float touchX = -1, touchY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cells[row][column] = new Cell(row, column);
            }
        }
        dotPaint.setStyle(Paint.Style.FILL);
        circlePaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Empties the grid and goes back to the Correct mode, ready for a new pattern.
     */
    public void clearPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                selected[row][column] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        patternInProgress = false;
        invalidate();
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    /**
     * A touch hits a cell within this distance of its centre, the radius of the drawn ring.
     */
    private float hitRadius() {
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    private float centerX(int column) {
        return (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return (row + 0.5f) * cellHeight();
    }

    /**
     * Returns the cell whose ring holds the point, or null between cells.
     */
    private Cell cellAt(float x, float y) {
        // Int casts truncate toward zero, so a small negative x still gives column 0; the x < 0
        // check keeps such points out. Points at or past the right or bottom edge give index 3 and
        // are rejected.
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float radius = hitRadius();
        if (dx * dx + dy * dy > radius * radius) {
            return null;
        }
        return cells[row][column];
    }

    private void addCell(Cell cell) {
        // Touching a cell already taken is ignored.
        if (selected[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A straight jump over a cell's centre, such as (0,0) to (2,2) or (0,0) to (0,2),
            // takes the cell in between too when it is still free.
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Both steps are 0 or ±2, and not both 0 because the cell differs from the last one,
            // so a middle cell exists and dRow / 2 is -1, 0 or 1. A knight move such as (0,0) to
            // (1,2) passes over no centre and takes nothing extra.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                Cell middle = cells[last.row + dRow / 2][last.column + dColumn / 2];
                if (!selected[middle.row][middle.column]) {
                    selected[middle.row][middle.column] = true;
                    pattern.add(middle);
                    // The middle cell is reported before the cell jumped to, so listeners see the
                    // cells in stroke order.
                    notifyCellAdded();
                }
            }
        }
        // The first cell of a stroke drops any Wrong colour and calls onPatternStart before
        // onPatternCellAdded.
        if (!patternInProgress) {
            patternInProgress = true;
            displayMode = DisplayMode.Correct;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        notifyCellAdded();
    }

    private void notifyCellAdded() {
        if (onPatternListener != null) {
            // Listeners get a copy, so keeping or changing it leaves the view's own list alone.
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    /**
     * Walks from the last finger position to (x, y) in steps smaller than a ring, so a fast
     * stroke still takes every cell it passes over.
     */
    private void moveTo(float x, float y) {
        float dx = x - touchX;
        float dy = y - touchY;
        // Samples every half hit radius along the segment. In a 300 x 300 px view the ring radius
        // is 30 px, so a 150 px move is checked at 10 points 15 px apart.
        float step = hitRadius() / 2;
        // step is 0 before layout, when the size is 0; then there are no samples and only the end
        // point is checked, with no division by zero.
        int steps = step > 0 ? (int) (Math.sqrt(dx * dx + dy * dy) / step) : 0;
        for (int i = 1; i <= steps; i++) {
            Cell cell = cellAt(touchX + dx * i / steps, touchY + dy * i / steps);
            if (cell != null) {
                addCell(cell);
            }
        }
        Cell cell = cellAt(x, y);
        if (cell != null) {
            addCell(cell);
        }
        touchX = x;
        touchY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke always starts from an empty grid, even over a wrong pattern still
                // shown.
                clearPattern();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the stroke over as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchX = event.getX();
                touchY = event.getY();
                moveTo(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positions batched between two move events are replayed in order, so cells
                // crossed between them are not lost.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX(), event.getY());
                // A stroke that touched no cell reports nothing.
                if (!pattern.isEmpty()) {
                    // The pattern stays in place, drawn without its loose end, until the next
                    // touch or clearPattern.
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Read before clearPattern resets it; onPatternCleared fires only when the stroke
                // had already taken a cell.
                boolean wasInProgress = patternInProgress;
                clearPattern();
                if (wasInProgress && onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
        }
        // Other actions, such as a second pointer, are not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = hitRadius();
        int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;

        // The path runs through the chosen cells in order and, while drawing, on to the finger.
        if (!pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (patternInProgress) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(color);
            // Set after the colour, because setColor replaces the alpha as well.
            pathPaint.setAlpha(160);
            // The path is a fifth of the ring radius wide; the ring stroke is a tenth.
            pathPaint.setStrokeWidth(radius / 5);
            canvas.drawPath(path, pathPaint);
        }

        circlePaint.setStrokeWidth(radius / 10);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                if (selected[row][column]) {
                    circlePaint.setColor(color);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                    dotPaint.setColor(color);
                    canvas.drawCircle(cx, cy, radius / 3, dotPaint);
                } else {
                    // Free cells keep the correct colour even in Wrong mode.
                    dotPaint.setColor(CORRECT_COLOR);
                    canvas.drawCircle(cx, cy, radius / 4, dotPaint);
                }
            }
        }
    }
}
