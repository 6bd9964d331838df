/*
 * Turns touches into an ordered list of grid dots and draws that list. A press clears the old
 * pattern and starts drawing, and each touch point near a dot's centre adds that dot once, passing
 * the listener a copy of the list. Lifting the finger reports the whole pattern, or a clear when
 * no dot was hit, and a cancel clears it. The pattern list, display mode and drawing flag are
 * shared between touch handling and onDraw, and the mode only sets the colour of the lines.
 */
package com.server.auditor.ssh.client.pincode.pattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern by dragging a finger from dot to
 * dot; each dot joins the pattern once.
 */
public class LockPatternView extends View {

    /**
     * onDraw distinguishes only Wrong, which paints the path red; Correct and Animate both draw it
     * gray.
     */
    public enum DisplayMode {
        /** The pattern drawn, or being drawn. */
        Correct,
        /** The pattern shown to the user as an example. */
        Animate,
        /** The pattern was refused. */
        Wrong
    }

    /**
     * One dot of the grid.
     */
    public static final class Cell {
        /**
         * Equality goes by row and column because of returns a new object on each call; the
         * contains check in addCellAt depends on this to keep each dot in the pattern once.
         */
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Cell && ((Cell) other).row == row && ((Cell) other).column == column;
        }

        @Override
        public int hashCode() {
            // The grid index from 0 to 8, which differs for each dot of a 3x3 grid: row 1, column
            // 2 gives 5.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return String.valueOf(row * 3 + column);
        }
    }

    /**
     * Calls come in this order: onPatternStart on press, onPatternCellAdded for each new dot, then
     * either onPatternDetected or onPatternCleared when the touch ends; the lists passed are
     * unmodifiable copies.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private boolean tactileFeedbackEnabled;
    /**
     * True from a press until release or cancel; moves outside that span add nothing.
     */
    private boolean drawing;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        List<Cell> cells = new ArrayList<>(pattern);
        this.pattern.clear();
        this.pattern.addAll(cells);
        setDisplayMode(displayMode);
    }

    /**
     * Resets the mode to Correct without telling the listener; onTouchEvent reports a clear itself
     * where one is needed.
     */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view returns false, so the touch is not consumed and no pattern starts.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // A move event can batch several points, and each is checked in order so a
                    // fast swipe still adds every dot it crosses. A dot joins only if the finger
                    // enters its centre zone, so a stroke from dot 0 to dot 2 adds dot 1 only when
                    // it passes close to that dot's centre.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (onPatternListener != null) {
                        // A release that hit no dot counts as a clear, not as an empty pattern.
                        if (pattern.isEmpty()) {
                            onPatternListener.onPatternCleared();
                        } else {
                            onPatternListener.onPatternDetected(Collections.unmodifiableList(new ArrayList<>(pattern)));
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    clearPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds the dot under the point when the point is within the inner half of its grid square.
     */
    private void addCellAt(float x, float y) {
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        // Before layout the size is zero, so no dot can be hit.
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        // Truncation picks the square: at 300 pixels wide with no padding each square is 100 wide,
        // so x = 250 lands in column 2. A point slightly inside the left padding also truncates to
        // column 0, but the centre check below refuses it.
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return;
        }
        float dx = Math.abs(x - centerX(column));
        float dy = Math.abs(y - centerY(row));
        // The point must lie within a quarter of the square's size from the centre on each axis, a
        // box half as wide as the square: with width 100 and the centre at 150, x from 125 to 175
        // counts.
        if (dx > cellWidth / 4 || dy > cellHeight / 4) {
            return;
        }
        Cell cell = Cell.of(row, column);
        if (pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(pattern)));
        }
        invalidate();
    }

    private float getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float getCellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + getCellWidth() * column + getCellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + getCellHeight() * row + getCellHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dot radius and line width are a tenth of the smaller square side, so a 100 by 80 square
        // gives 8.
        float radius = Math.min(getCellWidth(), getCellHeight()) / 10;
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.GRAY;
        // Dots stay gray in every mode; only the path colour follows the display mode.
        dotPaint.setColor(Color.GRAY);
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(radius);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
        // Lines join consecutive dots in drawing order, so a one-dot pattern draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
    }
}
