/*
 * Stand-in for the GuideView library (com.blog.www.guideview, not served by any registry): the
 * guide overlay. It dims the activity's window except for the target, lays the components beside
 * the target, and takes taps: on the target it completes, on the close button it exits.
 */
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Guide {

    private final GuideBuilder mConfig;
    private boolean mShouldCheckLocInWindow;
    private MaskView mMaskView;

    Guide(GuideBuilder config) {
        mConfig = config;
    }

    /** Whether the target's place is read within its window rather than on the screen. */
    public void setShouldCheckLocInWindow(boolean check) {
        mShouldCheckLocInWindow = check;
    }

    public void show(Activity activity) {
        if (mMaskView != null) {
            return;
        }
        View target = mConfig.targetView != null ? mConfig.targetView : activity.findViewById(mConfig.targetViewId);
        RectF targetRect = new RectF();
        if (target != null) {
            int[] location = new int[2];
            if (mShouldCheckLocInWindow) {
                target.getLocationInWindow(location);
            } else {
                target.getLocationOnScreen(location);
            }
            int padding = mConfig.highTargetPadding;
            targetRect.set(location[0] - padding, location[1] - padding,
                    location[0] + target.getWidth() + padding, location[1] + target.getHeight() + padding);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mMaskView = new MaskView(activity, targetRect);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mConfig.components) {
            mMaskView.addComponent(component.getView(inflater), component);
        }
        if (mConfig.showCloseButton) {
            TextView close = new TextView(activity);
            close.setText("\u00d7");
            close.setTextColor(Color.WHITE);
            close.setTextSize(28);
            close.setPadding(40, 40, 40, 40);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mConfig.listener != null) {
                        mConfig.listener.onExit();
                    }
                    dismiss();
                }
            });
            mMaskView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        decor.addView(mMaskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfig.listener != null) {
            mConfig.listener.onShown();
        }
    }

    public void dismiss() {
        if (mMaskView == null) {
            return;
        }
        if (mMaskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        }
        mMaskView = null;
        if (mConfig.listener != null) {
            mConfig.listener.onDismiss();
        }
    }

    private class MaskView extends FrameLayout {

        private final RectF mTargetRect;
        private final Paint mDimPaint = new Paint();
        private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF targetRect) {
            super(context);
            mTargetRect = targetRect;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            mDimPaint.setColor(Color.argb(mConfig.alpha, 0, 0, 0));
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void addComponent(View view, Component component) {
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            float x;
            float y;
            switch (component.getAnchor()) {
                case Component.ANCHOR_LEFT:
                    x = mTargetRect.left - w;
                    y = fit(component.getFitPosition(), mTargetRect.top, mTargetRect.bottom, h);
                    break;
                case Component.ANCHOR_TOP:
                    x = fit(component.getFitPosition(), mTargetRect.left, mTargetRect.right, w);
                    y = mTargetRect.top - h;
                    break;
                case Component.ANCHOR_RIGHT:
                    x = mTargetRect.right;
                    y = fit(component.getFitPosition(), mTargetRect.top, mTargetRect.bottom, h);
                    break;
                case Component.ANCHOR_BOTTOM:
                    x = fit(component.getFitPosition(), mTargetRect.left, mTargetRect.right, w);
                    y = mTargetRect.bottom;
                    break;
                default:
                    x = fit(component.getFitPosition(), mTargetRect.left, mTargetRect.right, w);
                    y = fit(component.getFitPosition(), mTargetRect.top, mTargetRect.bottom, h);
                    break;
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) x + component.getXOffset();
            lp.topMargin = (int) y + component.getYOffset();
            addView(view, lp);
        }

        private float fit(int fitPosition, float start, float end, int size) {
            if (fitPosition == Component.FIT_START) {
                return start;
            } else if (fitPosition == Component.FIT_END) {
                return end - size;
            }
            return (start + end - size) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mDimPaint);
            if (!mConfig.overlayTarget && !mTargetRect.isEmpty()) {
                if (mConfig.highTargetGraphStyle == GuideBuilder.GRAPH_STYLE_CIRCLE) {
                    canvas.drawCircle(mTargetRect.centerX(), mTargetRect.centerY(),
                            Math.max(mTargetRect.width(), mTargetRect.height()) / 2, mClearPaint);
                } else {
                    canvas.drawRoundRect(mTargetRect, mConfig.highTargetCorner, mConfig.highTargetCorner, mClearPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean onTarget = mTargetRect.contains(event.getX(), event.getY());
            if (!onTarget && mConfig.outsideTouchable && !mConfig.autoDismiss) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (onTarget) {
                    if (mConfig.listener != null) {
                        mConfig.listener.onComplete();
                    }
                    dismiss();
                } else if (mConfig.autoDismiss) {
                    dismiss();
                }
            }
            return true;
        }
    }
}
