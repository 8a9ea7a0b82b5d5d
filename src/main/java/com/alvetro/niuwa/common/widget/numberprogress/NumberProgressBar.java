/*
 * Draws a thin bar split by the percentage text. The reached part ends where the text starts and
 * the unreached part starts where the text ends, so the text moves along the bar as progress
 * grows. setMax ignores values of zero or less, so max stays positive and the divisions in
 * getProgressText and onDraw never divide by zero. Subclasses can reach the paints, the colours
 * and the text.
 */
package com.alvetro.niuwa.common.widget.numberprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: the reached part, then the percentage, then the part still to go.
 */
public class NumberProgressBar extends View {

    protected static final int REACHED_COLOR = Color.parseColor("#2FCA89");
    protected static final int UNREACHED_COLOR = Color.parseColor("#DDDDDD");

    protected final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mBarHeight;
    private int mMax = 100;
    private int mProgress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = 2 * density;
        mTextPaint.setColor(REACHED_COLOR);
        mTextPaint.setTextSize(10 * density);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Clamps progress to 0 through the current max.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    protected String getProgressText() {
        // Integer division truncates, so 2 of 3 gives 66%.
        return mProgress * 100 / mMax + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the taller of the bar and the text, plus the vertical padding.
        int height = (int) Math.max(mBarHeight, mTextPaint.descent() - mTextPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        // getDefaultSize takes the spec's size for the width under both AT_MOST and EXACTLY.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getProgressText();
        float textWidth = mTextPaint.measureText(text);
        // The track length leaves out the text's width, so the text still fits at the end of a
        // full bar: a 300 px view with no padding and 30 px of text leaves 270.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        // Continuing that example, 50 of 100 ends the reached part at 135.
        float reachedEnd = getPaddingLeft() + width * mProgress / mMax;
        float centerY = getHeight() / 2f;
        mBarPaint.setColor(REACHED_COLOR);
        canvas.drawRect(getPaddingLeft(), centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mBarPaint);
        // The paint keeps its default left alignment, so the text's left edge sits exactly where
        // the reached part ends.
        canvas.drawText(text, reachedEnd, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        mBarPaint.setColor(UNREACHED_COLOR);
        // The unreached part begins after the text. At full progress its left and right meet, and
        // it draws nothing.
        canvas.drawRect(reachedEnd + textWidth, centerY - mBarHeight / 2, getWidth() - getPaddingRight(), centerY + mBarHeight / 2, mBarPaint);
    }
}
