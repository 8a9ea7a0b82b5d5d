/*
 * Keeps NumberProgressBar's state, paints and text, and replaces only measuring and drawing. The
 * unreached colour fills the top of the bar and the reached colour fills the bottom, split at the
 * height that progress bears to max. Text visibility is a separate flag that triggers a redraw
 * when changed.
 */
package com.alvetro.progressbar.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.alvetro.niuwa.common.widget.numberprogress.NumberProgressBar;

/**
 * A {@link NumberProgressBar} standing upright: it fills from the bottom, with the percentage at
 * the top of the filled part unless the text is turned off. Its range is 0 to 1000 (a score's
 * percent in tenths), and "progress" can be animated as a float property.
 */
public class VerticalProgressBar extends NumberProgressBar {

    public enum ProgressTextVisibility {
        Visible,
        Invisible
    }

    private ProgressTextVisibility mTextVisibility = ProgressTextVisibility.Visible;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(1000);
    }

    /**
     * Truncates rather than rounds, so an animated 999.9 draws as 999.
     */
    public void setProgress(float progress) {
        setProgress((int) progress);
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        mTextVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, or the suggested minimum, instead of whatever the
        // parent class would measure.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // The float height keeps the split exact: with a 200 px inner height and progress 250 of
        // 1000, reachedTop = 200 - 200 × 250 / 1000 = 150, so the bottom 50 px are filled.
        float reachedTop = bottom - (bottom - top) * getProgress() / getMax();
        mBarPaint.setColor(UNREACHED_COLOR);
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), reachedTop, mBarPaint);
        mBarPaint.setColor(REACHED_COLOR);
        canvas.drawRect(getPaddingLeft(), reachedTop, getWidth() - getPaddingRight(), bottom, mBarPaint);
        if (mTextVisibility == ProgressTextVisibility.Visible) {
            String text = getProgressText();
            // Centred across the width, with the text's descent above reachedTop so the text sits
            // just over the filled part.
            canvas.drawText(text, (getWidth() - mTextPaint.measureText(text)) / 2, reachedTop - mTextPaint.descent(), mTextPaint);
        }
    }
}
