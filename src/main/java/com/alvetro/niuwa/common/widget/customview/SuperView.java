/*
 * RelativeLayout holding up to three optional state views: loading, empty and error. Each is
 * inflated from a layout given in XML attributes and sized to fill the parent. Construction
 * inflates these views, adds them as children and wires their buttons. Afterwards applyState shows
 * one view and hides the others, and hideAll hides all three. Button clicks go through onClick by
 * view id to listeners the host sets, and either listener may be unset.
 */
package com.alvetro.niuwa.common.widget.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;

public class SuperView extends RelativeLayout implements View.OnClickListener {
    private View loadingView;

    private RelativeLayout errorTopBar;
    private ImageView errorBackButton;

    public enum State {
        LOADING, EMPTY, ERROR
    }

    public SuperView(Context context) {
        super(context);
        readAttributes(null);
    }

    public SuperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SuperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(21)
    public SuperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private View emptyView;

    private View errorView;

    /**
     * Runs from every constructor. With null attrs nothing is inflated, so addStateViews and
     * bindClickListeners find no views and do nothing.
     */
    private void readAttributes(AttributeSet attrs) {
        LayoutInflater li = LayoutInflater.from(getContext());

        if (attrs != null) {
            TypedArray a = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.SuperView, 0, 0);
            int loadingViewRes = a.getResourceId(R.styleable.SuperView_loadingView, 0);
            // A resource id of 0 means the attribute was absent, so that view stays null and each
            // later method skips it.
            if (loadingViewRes > 0) {
                // Inflated with no parent, so the layout root gets no parent-specific params;
                // addStateViews sets them before adding.
                loadingView = li.inflate(loadingViewRes, null);
            }

            int emptyViewRes = a.getResourceId(R.styleable.SuperView_emptyView, 0);
            if (emptyViewRes > 0) {
                emptyView = li.inflate(emptyViewRes, null);
            }

            int errorViewRes = a.getResourceId(R.styleable.SuperView_errorView, 0);
            if (errorViewRes > 0) {
                errorView = li.inflate(errorViewRes, null);
            }

            // Releases the TypedArray, so this must come after the last read from it.
            a.recycle();
        }
        addStateViews();
        bindClickListeners();
    }

    /**
     * Each inflated empty layout must contain empty_button_click, and each error layout must
     * contain refresh_button and error_page_top_back_btn. If an id is missing, findViewById
     * returns null and the setOnClickListener call throws.
     */
    private void bindClickListeners() {
        if (emptyView != null) {
            View emptyBtn = emptyView.findViewById(R.id.empty_button_click);
            emptyBtn.setOnClickListener(this);
        }

        if (errorView != null) {
            View errorBtn = errorView.findViewById(R.id.refresh_button);
            errorBtn.setOnClickListener(this);

            // Kept as fields so showErrorTopBar can reveal them later.
            errorTopBar = (RelativeLayout) errorView.findViewById(R.id.error_page_top_bar);
            errorBackButton = (ImageView) errorView.findViewById(R.id.error_page_top_back_btn);
            errorBackButton.setOnClickListener(this);
        }
    }

    private void addStateViews() {
        // One LayoutParams instance is shared by all three views, so changing it later would
        // affect each of them.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);

        if (loadingView != null) {
            loadingView.setLayoutParams(lp);
            addView(loadingView);
        }

        if (emptyView != null) {
            emptyView.setLayoutParams(lp);
            addView(emptyView);
        }

        if (errorView != null) {
            errorView.setLayoutParams(lp);
            addView(errorView);
        }
    }

    public void showLoading() {
        applyState(State.LOADING);
    }

    public void showEmpty() {
        applyState(State.EMPTY);
    }

    public void showError() {
        applyState(State.ERROR);
    }

    /**
     * Example: applyState(EMPTY) sets only showEmpty, so the empty view becomes VISIBLE and the
     * loading and error views become GONE. GONE, unlike INVISIBLE, also frees their layout space.
     */
    public void applyState(State state) {
        boolean showLoading = false;
        boolean showEmpty = false;
        boolean showError = false;

        switch (state) {
            case LOADING:
                showLoading = true;
                break;
            case EMPTY:
                showEmpty = true;
                break;
            case ERROR:
                showError = true;
                break;
        }

        if (loadingView != null) {
            loadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by the clicked view's id. A click with no matching listener set is ignored, as is
        // any id not listed.
        switch (v.getId()) {
            case R.id.empty_button_click:
                if (emptyClickListener != null) {
                    emptyClickListener.onEmptyButtonClick();
                }
                break;
            case R.id.refresh_button:
                if (null != errorClickListener) {
                    errorClickListener.onRefreshButtonClick();
                }
                break;

            case R.id.error_page_top_back_btn:
                if (errorClickListener != null) {
                    errorClickListener.onErrorPageBackBtnClick();
                }
                break;

            default:
                break;
        }
    }

    private OnEmptyViewClickListener emptyClickListener;

    /**
     * Replaces any earlier listener; passing null makes empty-button clicks do nothing.
     */
    public void setOnEmptyViewClickListener(OnEmptyViewClickListener l) {
        emptyClickListener = l;
    }

    /**
     * Unlike applyState, which always leaves one view visible, this leaves none of the three state
     * views visible.
     */
    public void hideAll() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    private OnErrorClickListener errorClickListener;

    /**
     * Replaces any earlier listener; passing null makes refresh and back clicks do nothing.
     */
    public void setOnErrorClickListener(OnErrorClickListener mOnErrorClickListener) {
        this.errorClickListener = mOnErrorClickListener;
    }

    public View getLoadingView() {
        return loadingView;
    }

    /**
     * Only reveals the top bar and back button; nothing in this class hides them again. Both are
     * null when no error view was inflated, so the call then does nothing.
     */
    public void showErrorTopBar() {
        if (errorTopBar != null) {
            errorTopBar.setVisibility(VISIBLE);
        }

        if (errorBackButton != null) {
            errorBackButton.setVisibility(VISIBLE);
        }
    }
}
