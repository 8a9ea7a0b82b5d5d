/*
 * Draws a full ring in the ring colour with an arc over it that starts at the top, both with one
 * stroke paint whose colour is switched between the two draws. setProgress stores the value and
 * redraws. onDraw uses that value to set the arc's length and to decide whether the percentage
 * text appears.
 */
package com.alvetro.niuwa.common.widget.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading ring. Without progress it shows a quarter arc; once a progress above 0 is set, the arc
 * covers that share of the ring and the percentage shows in the middle.
 */
public class CircleProgressBar extends View {

    private static final int ARC_COLOR = Color.parseColor("#2FCA89");
    private static final int RING_COLOR = Color.parseColor("#DDDDDD");

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp wide, and onDraw also uses it as the inset of the oval.
        mRingPaint.setStrokeWidth(3 * density);
        mTextPaint.setColor(ARC_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by the stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view.
        float inset = mRingPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mRingPaint.setColor(RING_COLOR);
        canvas.drawOval(mOval, mRingPaint);
        mRingPaint.setColor(ARC_COLOR);
        // Progress is capped at 100 and turned into degrees: 25 gives 90, and 150 gives 360. Zero
        // or a negative value falls back to a fixed 90 degree arc.
        float sweep = mProgress > 0 ? Math.min(mProgress, 100) * 3.6f : 90;
        // An angle of -90 is the top of the oval, and a positive sweep runs clockwise from there.
        canvas.drawArc(mOval, -90, sweep, false, mRingPaint);
        if (mProgress > 0) {
            // Ascent is negative, so subtracting half of descent plus ascent centres the text's
            // glyph box on the middle of the view instead of putting its baseline there.
            float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            // The text shows the uncapped value, so a progress of 150 reads 150% while the arc is
            // full.
            canvas.drawText(mProgress + "%", getWidth() / 2f, y, mTextPaint);
        }
    }
}
