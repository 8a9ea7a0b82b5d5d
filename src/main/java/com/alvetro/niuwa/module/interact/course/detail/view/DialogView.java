/*
 * A compound view that inflates view_dialog into itself and exposes its four text views for
 * callers to fill.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * One dialog line pair: the question and the answer, each in English and Chinese. Callers set the
 * text directly through the public fields.
 */
public class DialogView extends RelativeLayout {
    private View mRootView;
    public TextView mAskEngTxt;
    public TextView mAskChineseText;
    public TextView mAnswerEngTxt;
    public TextView mAnserChineseTxt;

    public DialogView(Context context) {
        // Every constructor leads to the three-argument one, so the layout is inflated whichever
        // one the framework or the code calls.
        this(context, null);
    }

    public DialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout's children under this
        // RelativeLayout, and the returned root is this view itself.
        mRootView = View.inflate(getContext(), R.layout.view_dialog, this);
        mAskEngTxt = (TextView) mRootView.findViewById(R.id.ask_eng_text);
        mAskChineseText = (TextView) mRootView.findViewById(R.id.ask_chinese_text);
        mAnswerEngTxt = (TextView) mRootView.findViewById(R.id.answer_eng_text);
        mAnserChineseTxt = (TextView) mRootView.findViewById(R.id.answer_chinese_text);
    }
}
