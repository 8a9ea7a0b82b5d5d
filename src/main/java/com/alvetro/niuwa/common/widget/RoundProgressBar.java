/*
 * Draws a circular progress indicator over an ImageView: an optional round-clipped center picture,
 * an outer ring, a background circle, a secondary arc and the primary arc, with both arcs starting
 * at startAngle. initialize() builds the paints with defaults, and the attribute constructor then
 * restyles them from rpb_* attributes. onSizeChanged computes progressRect from padding, the width
 * and height ratios and the chosen position, and onDraw draws everything inside it. Values go
 * through synchronized setters that clamp and invalidate. animateProgressTo starts a Timer whose
 * task posts messages to a Handler, which steps animProgress toward targetProgress through
 * setProgress until stopAnimation cancels the timer.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvetro.niuwa.R;

import java.util.Timer;
import java.util.TimerTask;

public class RoundProgressBar extends ImageView {

    public static final int POSITION_CENTER = 0;
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 3;
    public static final int POSITION_BOTTOM_LEFT = 4;

    public static final int ANIMATION_DURATION = 500;
    /**
     * Timer period in milliseconds; with ANIMATION_DURATION at 500, an animation advances in about
     * ten ticks.
     */
    public static final int ANIMATION_INTERVAL = 50;
    private static final int MSG_UPDATE_PROGRESS = 0x00000100;
    private Paint progressBgPaint;  // 进度条背景画笔
    private Handler progressHandler;    // 进度条动画的消息句柄
    private boolean isAnimating;    // 进度条动画状态
    private Timer animTimer;    // 进度条动画时间片
    private ProgressTickTask animTask;  // 动画定时器任务
    private float animStep; // 动画进度步长
    private float animProgress; // 当前动画进度
    private long animElapsed;   // 动画经历时间
    private OnProgressChangedListener progressListener;
    private int startAngle; // 起始角度
    private int max;    // 进度条最大值
    private int progress;   // 进度条当前值
    private Paint outerPaint;   // 外边框画笔
    private RectF progressRect; // 进度条进度范围
    private RectF outerRect;    // 矩形容器
    private Paint progressPaint;    // 进度条画笔
    private Paint secondaryProgressPaint;   // 第二进度条画笔
    private Drawable centerDrawable;    // 中间显示的图片
    private boolean hidden; // 是否隐藏
    private int secondaryProgress;  // 第二进度条值
    private boolean isFilled;   // 是否填充
    private int outerBorderWidth;   // 外边框宽度
    private int outerColor; // 外边框颜色
    /**
     * Fraction of the padded height the indicator may use; 1.0 uses all of it.
     */
    private float heightRatio;
    /**
     * Fraction of the padded width the indicator may use; 1.0 uses all of it.
     */
    private float widthRatio;
    private int position;   // 进度条位置
    private boolean showBackground; // 是否显示进度条背景
    private int targetProgress; // 每次动画的终点值
    private int strokeWidth;    // 进度条宽度
    private int progressColor;  // 进度条颜色
    private int secondaryProgressColor; // 二进度条颜色
    private int progressBgColor;    // 背景进度条背景色


    public RoundProgressBar(Context context) {
        super(context);

        initialize();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialize() must run first, because the attribute code below restyles the paints it
        // creates.
        initialize();

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);
        centerDrawable = array
                .getDrawable(R.styleable.RoundProgressBar_rpb_center_drawable);    // 中心图片资源
        hidden = array.getBoolean(R.styleable.RoundProgressBar_rpb_hidden, false);  // 是否隐藏
        max = array.getInt(R.styleable.RoundProgressBar_rpb_max, 100);  // 最大值
        // targetProgress follows the attribute max, just as setMax does.
        targetProgress = max;
        isFilled = array.getBoolean(R.styleable.RoundProgressBar_rpb_filled, true); // 是否填充
        if (!isFilled) {
            progressPaint.setStyle(Paint.Style.STROKE);
            secondaryProgressPaint.setStyle(Paint.Style.STROKE);
            progressBgPaint.setStyle(Paint.Style.STROKE);
        }
        outerPaint.setStyle(Paint.Style.FILL);
        outerBorderWidth = array.getDimensionPixelSize(
                R.styleable.RoundProgressBar_rpb_outer_border_width, 0);  // 外边框宽度
        outerColor = array.getColor(R.styleable.RoundProgressBar_rpb_outer_color,
                0);    // 外边框颜色
        outerPaint.setColor(outerColor);
        outerPaint.setStrokeWidth(outerBorderWidth);
        heightRatio = array.getFloat(R.styleable.RoundProgressBar_rpb_height_ratio,
                1.0f); // 高度比例
        widthRatio = array.getFloat(R.styleable.RoundProgressBar_rpb_width_ratio, 1.0f);    // 宽度比例
        position = array.getInt(R.styleable.RoundProgressBar_rpb_position, POSITION_CENTER);    // 位置

        showBackground = array.getBoolean(R.styleable.RoundProgressBar_rpb_show_background,
                true);

        strokeWidth = array.getDimensionPixelSize(
                R.styleable.RoundProgressBar_rpb_stroke_width, 10);
        // A filled bar draws sectors, so the stroke width is forced to 0 and the insets in
        // onSizeChanged reduce to the outer border.
        if (isFilled) {
            strokeWidth = 0;
        }
        progressPaint.setStrokeWidth(strokeWidth);
        progressColor = array.getColor(
                R.styleable.RoundProgressBar_rpb_progress_color, 0xffffcc00);    // 进度条颜色
        progressPaint.setColor(progressColor);

        secondaryProgressPaint.setStrokeWidth(strokeWidth);
        secondaryProgressColor = array.getColor(
                R.styleable.RoundProgressBar_rpb_secondary_progress_color,
                (0x66 << 24) | (progressColor & 0x00FFFFFF));    // 第二进度条颜色，默认为进度条颜色加透明度0x66
        secondaryProgressPaint.setColor(secondaryProgressColor);

        progressBgPaint.setStrokeWidth(strokeWidth);
        progressBgColor = array.getColor(R.styleable.RoundProgressBar_rpb_progress_bg_color,
                Color.GRAY);    // 背景进度条背景色
        progressBgPaint.setColor(progressBgColor);

        array.recycle();
    }

    /**
     * The listener is called from setProgress, which includes every animation tick.
     */
    public void setmOnProgressChangedListener(
            OnProgressChangedListener onProgressChangedListener) {
        this.progressListener = onProgressChangedListener;
    }

    private void initialize() {
        hidden = false;
        strokeWidth = 0;
        progressColor = 0xffffcc00;
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);

        secondaryProgressPaint = new Paint();
        secondaryProgressPaint.setAntiAlias(true);
        secondaryProgressPaint.setStyle(Paint.Style.FILL);
        secondaryProgressPaint.setStrokeWidth(strokeWidth);
        // The secondary colour is the progress colour with its alpha replaced by 0x66; e.g.
        // 0xffffcc00 becomes 0x66ffcc00.
        int color = 0x66 << 24 | (progressColor & 0x00FFFFFF);
        secondaryProgressPaint.setColor(color);

        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setStyle(Paint.Style.FILL);
        progressBgPaint.setStrokeWidth(strokeWidth);
        progressBgPaint.setColor(Color.GRAY);

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setStrokeWidth(0);
        outerColor = 0x00000000;

        startAngle = -90;   // 默认-90°开始
        progress = 0;
        max = 100;
        targetProgress = 100;
        isFilled = true;
        showBackground = true;
        outerBorderWidth = 0;
        heightRatio = 1.0f;
        widthRatio = 1.0f;
        position = POSITION_CENTER;

        secondaryProgress = 0;  // 0表示不显示第二进度条

        progressRect = new RectF(0, 0, 0, 0);
        outerRect = new RectF(0, 0, 0, 0);  // 外边框矩形
        animProgress = 0;
        animStep = 0;
        isAnimating = false;

        // Ticks from ProgressTickTask land here, so progress changes and invalidate() run on the
        // thread whose looper this Handler was created on, not on the Timer thread.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_PROGRESS) {
                    if (isAnimating) {
                        animProgress += animStep;   // 更新动画当前进量
                        // 判断是否达到动画终点值
                        if ((animStep > 0.0f && animProgress >= targetProgress)
                                || (animStep < 0.0f && animProgress <= targetProgress)) {
                            // The end test depends on the sign of the step, so rising and falling
                            // animations both stop, and the final tick sets exactly targetProgress
                            // instead of the accumulated float.
                            setProgress(targetProgress);    // 设置当前进量值
                            stopAnimation();
                        } else {
                            // The cast truncates the float; e.g. going from 0 to 100 with step 10
                            // gives 10, 20 and so on, then exactly 100 on the tenth tick.
                            setProgress((int) animProgress);    // 设置当前进量值
                        }
                    }
                }
            }
        };

    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * <p>
     * Set the progress to a specific value.
     * </p>
     *
     * @param progress The progress to be set.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        if (this.progress < 0) {
            this.progress = 0;
        }
        // Values above max wrap by remainder, e.g. 150 with max 100 becomes 50, while exactly max
        // is kept.
        if (this.progress > max) {
            this.progress %= max;
        }
        // The listener receives the argument as passed, before the clamping and wrapping above.
        if (progressListener != null) {
            progressListener.onProgressChanged(progress);
        }
        invalidate();
    }

    public synchronized int getSecondaryProgress() {
        return secondaryProgress;
    }

    public synchronized void setSecondaryProgress(int progress) {
        this.secondaryProgress = progress;
        if (this.secondaryProgress < 0) {
            this.secondaryProgress = 0;
        }
        // Same rule as setProgress: e.g. 230 with max 100 becomes 30, and negatives become 0.
        if (this.secondaryProgress > max) {
            this.secondaryProgress %= max;
        }
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A max of zero or less is ignored, so this setter never leaves a zero divisor for onDraw.
        if (max > 0) {
            this.max = max;

            // Existing values are clamped to the new max here, not wrapped as in setProgress.
            if (progress > max) {
                progress = max;
            }
            if (secondaryProgress > max) {
                secondaryProgress = max;
            }

            targetProgress = this.max;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int sl = getPaddingLeft();
        int sr = getPaddingRight();
        int st = getPaddingTop();
        int sb = getPaddingBottom();

        // Usable size is the padded size scaled by the ratio; e.g. w 200 with 10 padding on each
        // side and widthRatio 0.5 gives 90.
        float witdth = (w - sl - sr) * widthRatio;  // 确定最大宽度
        float height = (h - st - sb) * heightRatio; // 确定最大高度

        switch (position) {
            case POSITION_CENTER:   // 中心
                // Each edge moves in by half the stroke, so the stroke stays inside the area, and
                // by the outer border width; e.g. w 200, witdth 90, stroke 10, border 2 gives left
                // 55 + 5 + 2 = 62 and right 145 - 5 - 2 = 138.
                progressRect.set((w - witdth) / 2.0f
                                + strokeWidth / 2 + outerBorderWidth,
                        (h - height) / 2.0f
                                + strokeWidth / 2 + outerBorderWidth,
                        (w + witdth) / 2.0f - strokeWidth / 2 - outerBorderWidth,
                        (h + height) / 2.0f - strokeWidth / 2 - outerBorderWidth);
                break;
            case POSITION_TOP_LEFT: // 左上
                progressRect.set(sl + strokeWidth / 2 + outerBorderWidth,
                        st + strokeWidth / 2 + outerBorderWidth,
                        sl + witdth - strokeWidth / 2 - outerBorderWidth,
                        st + height - strokeWidth / 2 - outerBorderWidth);
                break;
            case POSITION_TOP_RIGHT:    // 右上
                progressRect.set(w - sr - witdth + strokeWidth / 2 + outerBorderWidth,
                        st + strokeWidth / 2 + outerBorderWidth,
                        w - sr - strokeWidth / 2 - outerBorderWidth,
                        st + height - strokeWidth / 2 - outerBorderWidth);
                break;
            case POSITION_BOTTOM_RIGHT: // 右下
                progressRect.set(w - sr - witdth + strokeWidth / 2 + outerBorderWidth,
                        h - sb - height + strokeWidth / 2 + outerBorderWidth,
                        w - sr - strokeWidth / 2 - outerBorderWidth,
                        h - sb - strokeWidth / 2 - outerBorderWidth);
                break;
            case POSITION_BOTTOM_LEFT:  // 左下
                progressRect.set(sl + strokeWidth / 2 + outerBorderWidth,
                        h - sb - height + strokeWidth / 2 + outerBorderWidth,
                        sl + witdth - strokeWidth / 2 - outerBorderWidth,
                        h - sb - strokeWidth / 2 - outerBorderWidth);
                break;
            // Unknown position values leave progressRect as it was, which starts out empty.
            default:
                break;
        }

        // outerRect is computed only for a non-zero outer colour, the same condition onDraw uses
        // before drawing it; the ring sits half a border width outside progressRect on each side.
        if (outerColor != 0) {
            outerRect.set(progressRect.left - outerBorderWidth / 2,
                    progressRect.top - outerBorderWidth / 2,
                    progressRect.right + outerBorderWidth / 2,
                    progressRect.bottom + outerBorderWidth / 2);
        }
    }

    /**
     * <p>
     * Set the progress to a specific value,the bar will smoothly animate until
     * that value.
     * </p>
     *
     * @param progress The progress to be set.
     */
    public synchronized void animateProgressTo(int progress) {
        // Ignored while an animation runs, for negative targets and when progress already equals
        // the target, so a new target takes effect only after stopAnimation or after the current
        // run ends.
        if (progress >= 0 && progress != this.progress && !isAnimating) {
            isAnimating = true;// 标记在执行动画
            if (animTask != null) {
                animTask.cancel();  // 取消之前的定时器任务
                animTask = null;
            }
            if (animTimer != null) {
                animTimer.cancel(); // 取消之前的定时器
            }

            targetProgress = progress;
            // E.g. going from 20 to 70 gives step = 50 * 50 / 500 = 5 per tick, so ten ticks.
            animStep = (targetProgress - this.progress) * (float) ANIMATION_INTERVAL
                    / ANIMATION_DURATION;   // 计算动画步长 = 进度变化值*毫秒间隔/时间长度
            animElapsed = 0;    // 动画启动时间为0
            animProgress = this.progress;
            animTask = new ProgressTickTask(); // 启动定时器任务
            animTimer = new Timer();
            // The first tick fires at once, then every 50 ms on the Timer's own thread.
            animTimer.schedule(animTask, 0, ANIMATION_INTERVAL);
        }
    }

    /**
     * The Handler calls this when the target is reached; when no animation runs, it only clears
     * the flag.
     */
    public synchronized void stopAnimation() {
        isAnimating = false;
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
        if (animTimer != null) {
            animTimer.cancel();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only replaces the center picture: the base ImageView does not get the bitmap, and no
        // redraw is requested here.
        centerDrawable = new BitmapDrawable(getResources(), bm);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hidden) {

            // Clips to a circle with radius half the rect width, centered in progressRect, so the
            // picture is drawn round inside the ring.
            if (centerDrawable != null) {
                // 将中心图片裁剪为圆形，绘制在进度条范围内
                canvas.save();
                Path path = new Path();
                float center_x = progressRect.centerX();
                float center_y = progressRect.centerY();
                path.addCircle(center_x, center_y, progressRect.width() / 2,
                        Path.Direction.CW);
                canvas.clipPath(path);
                // A BitmapDrawable is drawn as its bitmap; other drawables draw into the rect.
                canvas.drawColor(android.R.color.holo_blue_dark);
                if (centerDrawable instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) centerDrawable).getBitmap();
                    // A null source rect scales the whole bitmap into progressRect.
                    canvas.drawBitmap(bmp,
                            null, progressRect, null);
                } else {
                    centerDrawable.setBounds((int) progressRect.left, (int) progressRect.top,
                            (int) progressRect.right, (int) progressRect.bottom);
                    centerDrawable.draw(canvas);
                }
                canvas.restore();
            }
            // When progressColor is exactly 0x00FFFFFF, both arcs are skipped and the background
            // covers only the part not yet reached.
            if (progressColor != 0x00FFFFFF) {
                if (outerColor != 0) {
                    canvas.drawArc(outerRect, 0, 360, false, outerPaint);
                }
                if (showBackground) {
                    canvas.drawArc(progressRect, 0, 360, isFilled, progressBgPaint);
                }
                // 绘制二级进度条
                float secondRate = ((float) secondaryProgress) / max;
                float secondSweep = 360 * secondRate;
                canvas.drawArc(progressRect, startAngle, secondSweep, isFilled,
                        secondaryProgressPaint);
                // 绘制一级进度条
                float rate = ((float) progress) / max;
                float sweep = 360 * rate;
                canvas.drawArc(progressRect, startAngle, sweep, isFilled, progressPaint);
            } else {
                if (outerColor != 0) {
                    canvas.drawArc(outerRect, 0, 360, false, outerPaint);
                }
                if (showBackground) {
                    float rate = ((float) progress) / max;
                    float sweep = 360 * rate;
                    // E.g. progress 25 of 100 gives sweep 90, so the background starts at 0
                    // degrees (-90 + 90) and covers the remaining 270 degrees.
                    canvas.drawArc(progressRect, startAngle + sweep, 360 - sweep, isFilled, progressBgPaint);
                }
            }
        }
    }

    /**
     * Unlike the colour setters, this redraws at once.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    /**
     * Changes only the primary paint; the secondary paint keeps its colour, and no redraw is
     * requested.
     */
    public void setPaintColor(int paintColor) {
        progressColor = paintColor;
        progressPaint.setColor(progressColor);
    }

    public void setProgressBgPaintColor(int progressBgPaintColor) {
        progressBgColor = progressBgPaintColor;
        progressBgPaint.setColor(progressBgColor);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    /**
     * <p>
     * 进度动画定时任务.
     * </p>
     */
    class ProgressTickTask extends TimerTask {

        /**
         * Runs on the Timer thread and only posts a message, so every progress change happens in
         * the Handler.
         */
        @Override
        public void run() {
            Message msg = progressHandler
                    .obtainMessage(MSG_UPDATE_PROGRESS);
            msg.sendToTarget();
        }

    }
}
