/*
 * A RelativeLayout base for interaction widgets that, while it is being constructed, attaches a
 * thin progress bar along its bottom edge and implements InterViewAction by driving that bar.
 * Progress runs on a fixed scale of 0 to 1000. The match-result and timeout callbacks do nothing
 * here. Each progress method checks the bar for null before using it.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.widget.numberprogress.TwoWayLoadingProgress;
import com.alvetro.niuwa.module.interact.course.viewwidget.InterViewAction;

public class InterBaseView extends RelativeLayout implements InterViewAction {

    private static final String TAG = InterBaseView.class.getSimpleName();

    /**
     * Scale of the timeout bar: callers pass progress in 0..1000, so 500 shows the bar half
     * filled.
     */
    private static final int MAX_PROGRESS = 1000;

    private TwoWayLoadingProgress mLoadingProgress;

    public InterBaseView(Context context) {
        this(context, null);
    }

    public InterBaseView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Both shorter constructors chain here, so every instance, whether built in code or inflated,
     * gets the progress bar.
     */
    public InterBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTimeOutProgress();
    }

    public TwoWayLoadingProgress getLoadingProgress() {
        return mLoadingProgress;
    }

    /**
     * Builds a white-on-green bar 3dp high, starting empty, and adds it at full width along the
     * bottom of this layout.
     */
    private void addTimeOutProgress() {
        mLoadingProgress = new TwoWayLoadingProgress(getContext());
        mLoadingProgress.setRightBarColor(Color.parseColor("#ffffffff"));
        mLoadingProgress.setLeftBarColor(Color.parseColor("#ffffffff"));
        mLoadingProgress.setBgBarColor(Color.parseColor("#2FCA89"));
        mLoadingProgress.setBgBarHeight(DensityUtil.dipToPx(3.0F));
        mLoadingProgress.setFrontBarHeight(DensityUtil.dipToPx(3.0F));
        mLoadingProgress.setMax(MAX_PROGRESS);
        mLoadingProgress.setProgress(0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mLoadingProgress, layoutParams);
    }

    @Override
    public void onMatchResult(String phoneId) {

    }

    @Override
    public void updateTimeOutProgress(int progress) {
        if (mLoadingProgress != null) {
            mLoadingProgress.setProgress(progress);
        }
    }

    @Override
    public void resetTimeOutProgress() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setProgress(0);
        }
    }

    @Override
    public void hideTimeOutProgress() {
        // The bar is hidden only if it is visible. INVISIBLE keeps its layout space, so showing it
        // again does not move sibling views.
        if (mLoadingProgress != null && mLoadingProgress.getVisibility() == VISIBLE) {
            mLoadingProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showTimeOutProgress() {
        if (mLoadingProgress != null && mLoadingProgress.getVisibility() != VISIBLE) {
            mLoadingProgress.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onInteractTimeOut() {

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
