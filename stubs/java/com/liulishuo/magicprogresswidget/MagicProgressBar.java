/*
 * Stand-in for MagicProgressBar (com.liulishuo.magicprogresswidget), which no registry serves: a
 * horizontal bar drawn as a rounded track with a fill for the percent (0 to 1), set at once or
 * animated.
 */
package com.liulishuo.magicprogresswidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Both colours are fixed here, and no XML attribute is read, whereas the library takes the
     * fill and background colours from attributes.
     */
    private int mBackgroundColor = Color.parseColor("#E0E0E0");
    private int mFillColor = Color.parseColor("#4CAF50");
    private float mPercent;
    private ValueAnimator mAnimator;

    public MagicProgressBar(Context context) {
        super(context);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        applyPercent(percent);
    }

    /** Moves the fill from the current percent to the given one over durationMillis. */
    public void setSmoothPercent(float percent, long durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mPercent, Math.max(0f, Math.min(1f, percent)));
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyPercent((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void applyPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mPercent > 0) {
            mRect.set(0, 0, getWidth() * mPercent, getHeight());
            mPaint.setColor(mFillColor);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
