/*
 * Builds a full-size overlay in code: a tinted background with a centred white hint, whose text
 * depends on the age flag passed to the constructor. The view listens to its own clicks. A click
 * detaches it from its parent and then calls the dismiss listener, if one has been set.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * The first-run hint laid over the home screen; the hint differs for older children. A tap
 * anywhere removes it and tells the listener.
 */
public class MainMaskView extends FrameLayout implements View.OnClickListener {

    /**
     * Called after the mask has been taken out of its parent.
     */
    public interface MaskDismissListener {
        void onDismiss();
    }

    private MaskDismissListener mListener;

    public MainMaskView(Context context, boolean isHighAge) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.main_mask_background));
        TextView hint = new TextView(context);
        hint.setTextColor(getResources().getColor(android.R.color.white));
        hint.setGravity(Gravity.CENTER);
        hint.setText(isHighAge ? R.string.main_mask_hint_high_age : R.string.main_mask_hint);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The whole mask is the click target, so a tap on the hint or on the background dismisses
        // it.
        setOnClickListener(this);
    }

    public void setOnDismissListener(MaskDismissListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The parent check lets a click still work if the mask is already detached, and the
        // listener is called in that case too.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mListener != null) {
            mListener.onDismiss();
        }
    }
}
