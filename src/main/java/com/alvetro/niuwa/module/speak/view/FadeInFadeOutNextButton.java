/*
 * A button that appears with a label and icon, pops once, and then pulses its background image.
 * showNextBtn and showCourseDoneBtn make it visible, set the text and drawable, and start a short
 * scale on the button image. When that scale ends, a repeating scale on the background image is
 * posted to the button image. Both animations are kept in the shared mScaleAnimation field.
 */
package com.alvetro.niuwa.module.speak.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * 淡入淡出的按钮，例如下一步或者完成啦
 *
 *
 */
public class FadeInFadeOutNextButton extends RelativeLayout{

    private View mRootView;
    private TextView mNextText;
    private ImageView mNextBtn, mUpdateBg;

    /**
     * Holds whichever animation was built last; each doScale method overwrites it.
     */
    private ScaleAnimation mScaleAnimation;

    public FadeInFadeOutNextButton(Context context) {
        this(context, null);
    }

    public FadeInFadeOutNextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeInFadeOutNextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRootView = inflate(getContext(), R.layout.view_fade_in_fade_out_next_button, this);
        mNextText = (TextView)mRootView.findViewById(R.id.next_text);
        mNextBtn = (ImageView)mRootView.findViewById(R.id.next_btn);
        mUpdateBg = (ImageView)mRootView.findViewById(R.id.update_bg);
    }

    public void showNextBtn() {
        setVisibility(View.VISIBLE);
        // The same views are reused, so each call overwrites the previous label and drawable.
        mNextText.setText("下一步");
        mNextBtn.setBackgroundResource(R.drawable.course_next_btn);
        doScaleAnimation(mNextBtn);
    }

    public void showCourseDoneBtn() {
        setVisibility(View.VISIBLE);
        mNextText.setText("完成啦");
        mNextBtn.setBackgroundResource(R.drawable.course_done_btn);
        doScaleAnimation(mNextBtn); //先放大
    }

    /**
     * Only visibility changes; any running animations are left as they are.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    private void doScaleAnimation(final View view) {
        // The view scales from 1.0 to 1.3 about its center. With one reversed repeat at 200 ms it
        // grows for 200 ms, then shrinks back for 200 ms, ending at normal size after 400 ms.
        mScaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        mScaleAnimation.setDuration(200);
        mScaleAnimation.setRepeatCount(1);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting starts the background pulse after this end callback has returned, not
                // inside it.
                mNextBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        doScaleBtnBg(mUpdateBg);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(mScaleAnimation);
    }

    private void doScaleBtnBg(final View view) {
        mScaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        // One second to grow and one second to shrink, repeated with no set end.
        mScaleAnimation.setDuration(1000);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Whenever the pulse ends, a new one is built and started on the background image,
                // replacing mScaleAnimation.
                doScaleBtnBg(mUpdateBg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(mScaleAnimation);
    }

    public boolean isFinishBtnClickable() {
        // Returns the clickable flag of the button image, or false if the layout had no view with
        // that id.
        return mNextBtn == null ? false : mNextBtn.isClickable();
    }
}
