/*
 * A two-line caption view that inflates a layout holding an English and a Chinese text view, lets
 * callers set each line's text, and switches between a highlighted and a plain color style.
 */
package com.alvetro.niuwa.module.speak.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * 字幕
 *
 *
 */
public class CaptionsView extends FrameLayout {

    private View mRootView;
    private TextView mEngTxt;
    private TextView mChineseTxt;

    public CaptionsView(Context context) {
        this(context, null);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so both text views are found before any setter can be
        // called.
        initView();
    }

    private void initView() {
        // With this view as the root, the layout is attached to this view and this view is
        // returned, so mRootView is the caption view itself.
        mRootView = View.inflate(getContext(), R.layout.view_captions, this);
        mEngTxt = (TextView) mRootView.findViewById(R.id.eng_txt);
        mChineseTxt = (TextView) mRootView.findViewById(R.id.chinese_txt);
    }

    public void updateWithColorStyle() {
        // Because mRootView is this view, the selector becomes the whole caption's background.
        mRootView.setBackgroundResource(R.drawable.caption_selector);
        mEngTxt.setTextColor(getResources().getColor(R.color.white));
        mChineseTxt.setTextColor(getResources().getColor(R.color.black_textview));
    }

    /**
     * Only the text colors are reset here; any background set by updateWithColorStyle stays.
     */
    public void updateNormalColorStyle() {
        mEngTxt.setTextColor(getResources().getColor(R.color.white));
        mChineseTxt.setTextColor(getResources().getColor(R.color.white));
    }

    public void setEngTxt(String engTxt) {
        mEngTxt.setText(engTxt);
    }

    public void setChineseTxt(String chineseTxt) {
        mChineseTxt.setText(chineseTxt);
    }
}
