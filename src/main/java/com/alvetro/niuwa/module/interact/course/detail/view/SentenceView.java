/*
 * Compound view that inflates the view_sentence layout into itself and exposes its English and
 * Chinese text views as public fields. It has no fill method, so callers set the text on those
 * fields directly.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

public class SentenceView extends RelativeLayout {
    private View mRootView;
    public TextView mEngTxt;
    public TextView mChineseTxt;

    public SentenceView(Context context) {
        this(context, null);
    }

    public SentenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor chains to this one, so initView runs exactly once for every way of creating
     * the view.
     */
    public SentenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.view_sentence, this);
        mEngTxt = (TextView) mRootView.findViewById(R.id.eng_text);
        mChineseTxt = (TextView) mRootView.findViewById(R.id.chinese_text);
    }

}
