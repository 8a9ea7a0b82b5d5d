/*
 * Holds the colours, bar heights, max and progress given through its setters, each of which
 * redraws. onDraw paints the background bar across the full width, then two front bars of equal
 * length that grow out from the centre. Colours are 0 until set, which is fully transparent.
 */
package com.alvetro.niuwa.common.widget.numberprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading bar that fills from its middle out to both ends: the left half in one colour, the
 * right half in another, over a background bar.
 */
public class TwoWayLoadingProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLeftBarColor;
    private int mRightBarColor;
    private int mBgBarColor;
    private float mBgBarHeight;
    private float mFrontBarHeight;
    private int mMax = 100;
    private int mProgress;

    public TwoWayLoadingProgress(Context context) {
        this(context, null);
    }

    public TwoWayLoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Both bars start 3 dp tall, while the height setters take raw pixels.
        mBgBarHeight = mFrontBarHeight = 3 * density;
    }

    public void setLeftBarColor(int color) {
        mLeftBarColor = color;
        invalidate();
    }

    public void setRightBarColor(int color) {
        mRightBarColor = color;
        invalidate();
    }

    public void setBgBarColor(int color) {
        mBgBarColor = color;
        invalidate();
    }

    public void setBgBarHeight(int height) {
        mBgBarHeight = height;
        invalidate();
    }

    public void setFrontBarHeight(int height) {
        mFrontBarHeight = height;
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamps progress to 0 through max. Max stays positive because setMax ignores zero or
        // less.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        mPaint.setColor(mBgBarColor);
        // The background spans the full width, ignoring padding, and is centred vertically like
        // the front bars.
        canvas.drawRect(0, centerY - mBgBarHeight / 2, getWidth(), centerY + mBgBarHeight / 2, mPaint);
        // Each half grows from the centre by its share of half the width: a width of 400 at 30 of
        // 100 gives 60, so the fills span 140 to 260.
        float half = centerX * mProgress / mMax;
        mPaint.setColor(mLeftBarColor);
        canvas.drawRect(centerX - half, centerY - mFrontBarHeight / 2, centerX, centerY + mFrontBarHeight / 2, mPaint);
        mPaint.setColor(mRightBarColor);
        canvas.drawRect(centerX, centerY - mFrontBarHeight / 2, centerX + half, centerY + mFrontBarHeight / 2, mPaint);
    }
}
