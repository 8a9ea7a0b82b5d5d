/*
 * Draws a list of rows around the current one, each a fixed line height apart. setLrcRows and
 * reset replace the list and go back to the first row. seekTo picks the current row from a
 * playback time and redraws only when it changes. The scan in seekTo stops at the first later row,
 * so the rows must be sorted by start time.
 */
package com.alvetro.niuwa.common.widget.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Shows lyrics with the row being sung in the middle, highlighted, and the rows before and after
 * it above and below. With alpha on, rows fade the further they are from the middle.
 */
public class LrcView extends View {

    private static final int NORMAL_COLOR = Color.parseColor("#999999");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#2FCA89");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LrcRow> mRows;
    private int mCurrentRow;
    private boolean mAlphaEnable;
    /**
     * The vertical distance between baselines, 30 dp.
     */
    private float mLineHeight;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(15 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLineHeight = 30 * density;
    }

    public void setLrcRows(List<LrcRow> rows) {
        mRows = rows;
        mCurrentRow = 0;
        invalidate();
    }

    public void setAlphaEnable(boolean alphaEnable) {
        mAlphaEnable = alphaEnable;
        invalidate();
    }

    /**
     * Moves to the row sung at progress ms: the last row that starts at or before it.
     */
    public void seekTo(int progress, boolean fromSeekBar, boolean fromSeekBarByUser) {
        if (mRows == null || mRows.isEmpty()) {
            return;
        }
        // A time before the first row still selects row 0.
        int row = 0;
        // Example: with rows at 0, 5000 and 9000 ms and a progress of 7000, rows 0 and 1 qualify
        // and row 2 stops the scan, so row 1 becomes current.
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i).getStartTime() <= progress) {
                row = i;
            } else {
                break;
            }
        }
        if (row != mCurrentRow) {
            mCurrentRow = row;
            invalidate();
        }
    }

    public void reset() {
        mRows = null;
        mCurrentRow = 0;
        invalidate();
    }

    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRows == null || mRows.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The rows that fit in half the height, plus one so a partly visible row at each edge is
        // drawn: a height of 600 with 60 px lines gives 6.
        int visibleRows = (int) (getHeight() / mLineHeight / 2) + 1;
        for (int i = Math.max(0, mCurrentRow - visibleRows); i <= Math.min(mRows.size() - 1, mCurrentRow + visibleRows); i++) {
            int distance = Math.abs(i - mCurrentRow);
            mPaint.setColor(i == mCurrentRow ? HIGHLIGHT_COLOR : NORMAL_COLOR);
            // Alpha falls in equal steps with distance and never goes below 40. With 6 visible
            // rows, distance 3 gets 255 - 765 / 7 = 146, and distance 6 would get 37, so it gets
            // 40.
            mPaint.setAlpha(mAlphaEnable ? Math.max(40, 255 - distance * 255 / (visibleRows + 1)) : 255);
            // The current row's baseline sits at the vertical centre, and the other rows step one
            // line height up or down for each row of distance.
            canvas.drawText(mRows.get(i).getContent(), centerX, centerY + (i - mCurrentRow) * mLineHeight, mPaint);
        }
    }
}
