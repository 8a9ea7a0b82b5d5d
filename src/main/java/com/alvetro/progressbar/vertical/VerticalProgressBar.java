package com.alvetro.progressbar.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.alvetro.niuwa.common.widget.numberprogress.NumberProgressBar;

/**
 * A {@link NumberProgressBar} standing upright: it fills from the bottom, with the percentage at
 * the top of the filled part unless the text is turned off.
 */
public class VerticalProgressBar extends NumberProgressBar {

    public enum ProgressTextVisibility {
        Visible,
        Invisible
    }

    private ProgressTextVisibility mTextVisibility = ProgressTextVisibility.Visible;

    public VerticalProgressBar(Context context) {
        super(context);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        mTextVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float reachedTop = bottom - (bottom - top) * getProgress() / getMax();
        mBarPaint.setColor(UNREACHED_COLOR);
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), reachedTop, mBarPaint);
        mBarPaint.setColor(REACHED_COLOR);
        canvas.drawRect(getPaddingLeft(), reachedTop, getWidth() - getPaddingRight(), bottom, mBarPaint);
        if (mTextVisibility == ProgressTextVisibility.Visible) {
            String text = getProgressText();
            canvas.drawText(text, (getWidth() - mTextPaint.measureText(text)) / 2, reachedTop - mTextPaint.descent(), mTextPaint);
        }
    }
}
