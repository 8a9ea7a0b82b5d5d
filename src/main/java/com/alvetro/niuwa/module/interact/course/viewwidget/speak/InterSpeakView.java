/*
 * Shows the record button for a speaking exercise and drives a SpeakViewCtrlr through it. setData
 * must run first: it builds the controller and inflates the layout. After the first layout pass,
 * the view starts a looping indicator animation and calls toggleRecord once, so recording starts
 * without a tap unless the controller has already timed out or stopped. Each toggle flips the
 * button's selected state, slides the button and the volume icon up or down, and starts or stops
 * the controller's recording. Focus loss, timeout and detachment are all passed on to the
 * controller, which reports back through the ISpeakView methods this view implements.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 穿插复述（speak）
 *
 */
public class InterSpeakView extends InterBaseView implements View.OnClickListener, ISpeakView {

    public static final String TAG = InterSpeakView.class.getSimpleName();

    private SpeakWidget mSpeakWidget;

    private ImageView mRecord;
    /**
     * Direction of the next slide: true means the next translateRecord moves the controls up. It
     * is flipped after every slide.
     */
    private boolean mIsTranslateUp = true;
    /**
     * Filters taps in onClick: a tap for which isFastClick returns true is dropped.
     */
    private ClickManager mClickManager = new ClickManager();
    private ImageView mVolume;
    /**
     * Blink animator on the volume icon. A new one is created on each slide up, and packUpRecordUi
     * cancels the latest one.
     */
    private ObjectAnimator mVolumeObjectAnim;
    private String mFolderName;
    private SpeakViewCtrlr mSpeakViewCtrlr;
    private View mIndicator;
    /**
     * Kept so onDetachedFromWindow can cancel the looping indicator animation.
     */
    private AnimatorSet moveAnimatorSet;

    public InterSpeakView(Context context) {
        this(context, null);
    }

    public InterSpeakView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterSpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before setInteractListener or setFolderName, because both dereference the
     * controller created here.
     */
    public void setData(SpeakWidget mData) {
        mSpeakWidget = mData;
        mSpeakViewCtrlr = new SpeakViewCtrlr(getContext(), this, mSpeakWidget);
        initView();
        setListener();
        measureControls();
    }

    public void initView() {
        View view = View.inflate(getContext(), R.layout.interact_speak_layout, this);
        mRecord = (ImageView) view.findViewById(R.id.interact_speak_record);
        mVolume = (ImageView) view.findViewById(R.id.volume);
        mIndicator = view.findViewById(R.id.indicator);

        // Runs once, after the first layout pass, so the children exist and are laid out before
        // animating and starting recording. It then removes itself so later layouts don't toggle
        // recording again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // Keeps the base view's loading progress drawn above the newly inflated children.
                getLoadingProgress().bringToFront();
                startIndicatorAnim();
                toggleRecord();
                // removeOnGlobalLayoutListener exists only from API 16; older platforms need the
                // deprecated removeGlobalOnLayoutListener.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Loops the floating animation of the indicator.
     */
    private void startIndicatorAnim() {
        moveAnimatorSet = new AnimatorSet();

        // Both animators have thirteen keyframes spread over the set's 2000 ms. X drifts from 30
        // to -40 px and settles at -30, while Y dips at the first frame and again at the ninth.
        ObjectAnimator moveXTransition = ObjectAnimator.ofFloat(mIndicator, "translationX",
                new float[]{30.0f, 20.0f, 10.0f, 0.0f, -10.0f, -20.0f, -30.0f, -35.0f, -40.0f, -35.0f, -30.0f, -30.0f, -30.0f});
        ObjectAnimator moveYTransition = ObjectAnimator.ofFloat(mIndicator, "translationY",
                new float[]{10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 20.0f, 0.0f, 0.0f, 0.0f, 0.0f});

        moveXTransition.setRepeatMode(ValueAnimator.RESTART);
        // 9999 restarts of a 2000 ms cycle run for about 5.5 hours, so the loop in practice lasts
        // until onDetachedFromWindow cancels it.
        moveXTransition.setRepeatCount(9999);
        moveYTransition.setRepeatMode(ValueAnimator.RESTART);
        moveYTransition.setRepeatCount(9999);
        moveAnimatorSet.playTogether(moveXTransition, moveYTransition);
        moveAnimatorSet.setDuration(2000);
        moveAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the set ends, any view animation is cleared and this listener is dropped.
                mIndicator.clearAnimation();
                moveAnimatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnimatorSet.start();
    }

    private void setListener() {
        mRecord.setOnClickListener(this);
    }

    private void measureControls() {
        // Measures the button with unspecified specs so its natural size is known before layout.
        mRecord.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    /**
     * Maps a volume level to a wave drawable. Above 3 and below 8 gives wave1, 8 to below 16 gives
     * wave2, 16 to below 24 gives wave3, and 24 to below 40 gives wave4. Anything else, such as 2
     * or 45, gives sound_wave0, so the initial wave4 is always replaced.
     */
    private int getIconByVolume(double volume) {
        int ResourceID = R.drawable.icon_speaking_wave4;

        if (volume > 3d && volume < 8d) {
            ResourceID = R.drawable.icon_speaking_wave1;
        } else if (volume >= 8d && volume < 16d) {
            ResourceID = R.drawable.icon_speaking_wave2;
        } else if (volume >= 16d && volume < 24d) {
            ResourceID = R.drawable.icon_speaking_wave3;
        } else if (volume >= 24d && volume < 32d) {
            ResourceID = R.drawable.icon_speaking_wave4;
        } else if (volume >= 32d && volume < 40d) {
            ResourceID = R.drawable.icon_speaking_wave4;
        } else {
            ResourceID = R.drawable.sound_wave0;
        }

        return ResourceID;
    }

    @Override
    public void changeVolumeIcon(double volume) {

    }

    public void relayRecordControls() {
    }

    private void relayoutRecordBg() {
        int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.bottomMargin = DensityUtil.dpToPx(-200.0F);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    private void relayoutRecord() {
        int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // A negative bottom margin with ALIGN_PARENT_BOTTOM places the view that many dp below the
        // parent's bottom edge.
        layoutParams.bottomMargin = DensityUtil.dpToPx(-80.0F);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRecord.setLayoutParams(layoutParams);
    }

    private void relayoutVolume() {
        int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.bottomMargin = DensityUtil.dpToPx(-130.0F);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRecord.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.interact_speak_record:
                // Each accepted tap plays the tapping sound before toggling.
                if (!mClickManager.isFastClick()) {
                    mSpeakViewCtrlr.playTapingMusic();
                    toggleRecord();
                }
                break;
        }
    }

    /**
     * The button's selected state decides the action: unselected starts recording and selected
     * stops it.
     */
    public void toggleRecord() {
        if (!isRecordSelected()) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        if (mSpeakViewCtrlr == null) return;
        // Once the controller has timed out or stopped, this returns before translateRecord, so a
        // finished exercise neither slides up nor records. Otherwise the slide happens before the
        // recorder starts.
        if (mSpeakViewCtrlr.isTimeOut() || mSpeakViewCtrlr.hasStopped()) return;
        translateRecord();
        mSpeakViewCtrlr.startRecord();
    }

    private void stopRecord() {
        if (mSpeakViewCtrlr == null) return;
        // Stopping has no timeout check, so a selected button can always be slid down and the
        // recorder stopped.
        translateRecord();
        mSpeakViewCtrlr.stopRecord();
    }

    public void stopRecordWhenTimeout() {
        if (mSpeakViewCtrlr == null) return;
        mSpeakViewCtrlr.stopRecordWhenTimeout();
    }

    private boolean isRecordSelected() {
        return mRecord.isSelected();
    }

    /**
     * The selected state and mIsTranslateUp change together here, so after the first call the
     * button is selected and mIsTranslateUp is false, and the second call restores both.
     */
    public void translateRecord() {
        if (mRecord != null) {
            mRecord.setSelected(!mRecord.isSelected());
        }
        if (mIsTranslateUp) {
            openUpRecordUi();
        } else {
            packUpRecordUi();
        }
        mIsTranslateUp = !mIsTranslateUp;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // On focus loss, only the UI is reset if recording is shown. The controller stops the
        // recorder itself in onWindowChanged below.
        if (!hasWindowFocus) {
            if (isRecordSelected()) {
                translateRecord();
            }
        }
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.onWindowChanged(hasWindowFocus);
        }
    }

    private void openUpRecordUi() {
        mVolumeObjectAnim = AnimationHelper.createBlinkAnimator(mVolume);
        // The slide up moves both views from 0 to -100 dp over 200 ms. packUpRecordUi animates
        // them from -95 dp back to 0.
        float viewHeight = DensityUtil.dpToPx(-100.0F);

        ObjectAnimator translateYAnimationRecord = ObjectAnimator.ofFloat(mRecord, "translationY", new float[]{0, viewHeight});
        translateYAnimationRecord.setDuration(200);
        translateYAnimationRecord.start();

        ObjectAnimator translateYAnimationVolume = ObjectAnimator.ofFloat(mVolume, "translationY", new float[]{0, viewHeight});
        translateYAnimationVolume.setDuration(200);
        translateYAnimationVolume.start();


    }

    private void packUpRecordUi() {
        if (mVolumeObjectAnim != null) {
            mVolumeObjectAnim.cancel();
        }
        float viewHeight = DensityUtil.dpToPx(-95.0F);
        ObjectAnimator translateYAnimationRecord = ObjectAnimator.ofFloat(mRecord, "translationY", new float[]{viewHeight, 0});
        translateYAnimationRecord.setDuration(200);
        translateYAnimationRecord.start();

        ObjectAnimator translateYAnimationVolume = ObjectAnimator.ofFloat(mVolume, "translationY", new float[]{viewHeight, 0});
        translateYAnimationVolume.setDuration(200);
        translateYAnimationVolume.start();
    }

    /**
     * Both setters return this for chaining.
     */
    public InterSpeakView setInteractListener(InteractListener aListener) {
        mSpeakViewCtrlr.setInteractListener(aListener);
        return this;
    }

    public InterSpeakView setFolderName(String folderName) {
        mFolderName = folderName;
        mSpeakViewCtrlr.setFolderName(mFolderName);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the recorder through the controller, then cancels the endless indicator animation.
        // Any exception from cancel is swallowed.
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.onDetach();
        }
        if (moveAnimatorSet != null) {
            try {
                moveAnimatorSet.cancel();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onInteractTimeOut() {
        // The controls are slid down only while they are up, and neither mIsTranslateUp nor the
        // selected state is changed here. The controller then marks the timeout, so later
        // startRecord calls return early.
        if (!mIsTranslateUp) {
            packUpRecordUi();
        }
        stopRecordWhenTimeout();
    }

    /**
     * Releases the controller's sound pool, which playTapingMusic uses.
     */
    public void releaseSoundRes() {
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.releaseMediaPlayer();
        }
    }
}
