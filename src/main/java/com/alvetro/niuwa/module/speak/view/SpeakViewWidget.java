/*
 * A RelativeLayout that hosts a speaking exercise's record button, volume wave icon and a fade-in
 * next button, and later builds a separate score view. Tapping the record controls flips the
 * record view's selected state and slides the three record controls up or down with 200 ms
 * translationY animations. The actual recording is handed to the CallBack and to SpeakViewControl.
 * A score arrives through onScoreAnswer and is debounced on SpeakHandler before a score view is
 * inflated and handed to the callback as a mask view. There, a vertical progress bar animates to
 * the score while the handler moves a score box every 20 ms. setCallBack must be called before
 * clicks, score results or showNextButton reach the widget, because those paths use mCallBack
 * directly.
 */
package com.alvetro.niuwa.module.speak.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.RoundProgressBar;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.progressbar.vertical.VerticalProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class SpeakViewWidget extends RelativeLayout implements View.OnClickListener, SpeakViewUI {
    public static final String TAG = SpeakViewWidget.class.getSimpleName();
    /**
     * Message codes understood by SpeakHandler; they only need to differ from each other.
     */
    private static final int MSG_UPDATE_SCORE_PROGRESS = 4098;
    private static final int MSG_ADD_SCORE_ANSWER = 0x1003;
    private SpeakViewControl mSpeakViewCtrlr;
    /**
     * Widget-local click throttle, checked together with the callback's own ClickManager in
     * onClick.
     */
    private ClickManager mClickManager = new ClickManager();

    //By UI
    private ImageView mRecord;
    private ImageView mVolumeIcon;
    private ImageView mRecordBg;
    private FadeInFadeOutNextButton mFadeInFadeOutBtn;
    private View mPlaceHolder;
    private TextView mEngText;
    private TextView mChineseText;

    private View topBox;
    private VerticalProgressBar verticalProgressBar;
    private TextView score;
    private RoundProgressBar mRoundProgressBar;
    private CircleImageView babyAvaIv;
    /**
     * Direction of the next translateRecord: true raises the record controls, false lowers them;
     * it flips on each toggle and onError resets it to true.
     */
    private boolean mIsTranslateUp = true;
    private AnimatorSet moveAnimatorSet;
    private SpeakHandler mCustomHandler;
    private CallBack mCallBack;//interact listener
    /**
     * Pixel height that the score box travels over in updateTextAndShowProgress; it stays 0 until
     * setTotalHeight is called, which pins the box at its 40dp offset.
     */
    private int totalHeight;
    private boolean mIsWaitingRecord;
    /**
     * Latest result and score from onScoreAnswer, read later by the debounced addScoreView and by
     * the progress animation's end handler.
     */
    private Result mResult;
    private int mScoreNum;
    private View mScoreView;
    private CircleImageView mPlayStatusIv;

    public SpeakViewWidget(Context context) {
        this(context, null);
    }

    public SpeakViewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeakViewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setData();
    }

    /**
     * The handler and controller are created first because setCallBack forwards to the controller.
     * Views are found before listeners, measurement and relayout touch them.
     */
    public void setData() {
        mCustomHandler = new SpeakHandler(SpeakViewWidget.this);
        mSpeakViewCtrlr = new SpeakViewControl(getContext(), SpeakViewWidget.this);
        initView();
        setListener();
        measureControls();
        relayRecordControls();
    }

    public void initView() {
        View contentView = createView();
        mRecord = (ImageView) contentView.findViewById(R.id.roadmap_speak_record);
        mVolumeIcon = (ImageView) contentView.findViewById(R.id.roadmap_speak_volume);
        mRecordBg = (ImageView) contentView.findViewById(R.id.roadmap_speak_bg);
        mPlaceHolder = contentView.findViewById(R.id.place_holder);
        mEngText = (TextView) contentView.findViewById(R.id.eng_text);
        mChineseText = (TextView) contentView.findViewById(R.id.chinese_txt);
        mFadeInFadeOutBtn = (FadeInFadeOutNextButton) contentView.findViewById(R.id.fade_in_fade_out_btn);
        mFadeInFadeOutBtn.hide();
        mFadeInFadeOutBtn.setOnClickListener(this);
    }

    /**
     * Inflates with this widget as root, so the layout's views become its children; protected, so
     * a subclass can override it to inflate a different layout.
     */
    protected View createView() {
        return View.inflate(getContext(), R.layout.roadmap_speak_layout, SpeakViewWidget.this);
    }

    @TargetApi(16)
    public void addOnGlobalLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * True only when the next button exists and is currently VISIBLE.
     */
    public boolean isNextBtnVisible() {
        return mFadeInFadeOutBtn != null && mFadeInFadeOutBtn.getVisibility() == View.VISIBLE;
    }

    private void startIndicatorAnim() {
        moveAnimatorSet = new AnimatorSet();
        float[] translateXArray = new float[]{
                30, 20, 10, 0, -10, -20, -30, -35, -40, -35, -30, -30, -30
        };
        float[] translateYArray = new float[]{
                10, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0
        };
        moveAnimatorSet.setDuration(2000);
        moveAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                moveAnimatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        moveAnimatorSet.start();
    }


    private void setListener() {
        mRecord.setOnClickListener(SpeakViewWidget.this);
        mRecordBg.setOnClickListener(SpeakViewWidget.this);

    }

    /**
     * Measures with spec 0, which is MeasureSpec.UNSPECIFIED, so the two record views report their
     * natural size before the first layout pass.
     */
    private void measureControls() {
        mRecord.measure(0, 0);
        mRecordBg.measure(0, 0);
    }

    @Override
    public void changeVolumeIcon(double soundValue) {
        // The null check lets volume callbacks arriving before initView, or via stopXunFeiRecord,
        // pass harmlessly.
        if (mVolumeIcon != null) {
            mVolumeIcon.setImageResource(getIconByVolume(soundValue));
        }
    }

    @Override
    public void onEndOfSpeech() {
        // Lowers the record controls, makes them visible again, then informs the callback that
        // speech input ended.
        stopRecord();
        enableRecordButton();
        if (mCallBack != null) {
            mCallBack.onEndOfSpeech();
        }
    }

    @Override
    public void onScoreAnswer(int score, Result result) {
        // Stores the score, then debounces: any pending MSG_ADD_SCORE_ANSWER is dropped and a new
        // one is posted for 200 ms later. So a burst of results builds only one score view, from
        // the last result.
        this.mScoreNum = score;
        this.mResult = result;
        if (mCustomHandler.hasMessages(MSG_ADD_SCORE_ANSWER)) {
            mCustomHandler.removeMessages(MSG_ADD_SCORE_ANSWER);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SCORE_ANSWER, 200);
    }

    public void addScoreView() {
        // Runs from SpeakHandler. It needs a stored result and a callback that supplies the
        // expected sentence.
        if (mResult == null || mCallBack == null || mCallBack.getEvluateStr() == null) {
            return;
        }
        // The score view appears only when the recognised content matches the expected text after
        // both pass through StringUtils.removeNonAlpha and are compared ignoring case, so "Apple"
        // and "apple" match.
        if (StringUtils.removeNonAlpha(mCallBack.getEvluateStr()).equalsIgnoreCase(StringUtils.removeNonAlpha(mResult.content)))
            addScoreView(mScoreNum, true);
    }

    @Override
    public void onBeginOfSpeech() {

    }

    @Override
    public void onError() {
        // When the flag is still true, the controls animate from their raised offsets back to
        // rest. Otherwise the background image is reset to status1 and the controls animate from
        // their lowered offsets back to rest.
        if (isTranslateUp()) {
            openPartOfRecordUIIfTranslateUp();
        } else {
            if (mRecordBg != null) {
                mRecordBg.setImageResource(R.drawable.speaking_bg_status1);
            }
            openPartOfRecordUIIfTranslateDown();
        }
        if (mRecord != null) {
            mRecord.setSelected(false);
        }
        // Whichever branch ran, the record view is deselected and the flag is set to raise on the
        // next toggle, so a new tap starts recording again.
        mIsTranslateUp = true;
        showNextButton();
    }

    @Override
    public void onEvent() {

    }

    @Override
    public void stopXunFeiRecord() {
        // A value of 0 falls into the final else of getIconByVolume and shows sound_wave0.
        changeVolumeIcon(0);
    }

    /**
     * Maps a volume level to a wave drawable: above 3 and below 8 gives wave1, 8 up to 16 wave2,
     * 16 up to 24 wave3, 24 up to 40 wave4. Anything at or below 3, or at or above 40, gives
     * sound_wave0. For example 10 gives wave2 and 45 gives sound_wave0.
     */
    private int getIconByVolume(double vol) {
        int drawableId = R.drawable.icon_speaking_wave4;
        if (vol > 3 && vol < 8) {
            drawableId = R.drawable.icon_speaking_wave1;
        } else if (vol >= 8 && vol < 16) {
            drawableId = R.drawable.icon_speaking_wave2;
        } else if (vol >= 16 && vol < 24) {
            drawableId = R.drawable.icon_speaking_wave3;
        } else if (vol >= 24 && vol < 32) {
            drawableId = R.drawable.icon_speaking_wave4;
        } else if (vol >= 32 && vol < 40) {
            drawableId = R.drawable.icon_speaking_wave4;
        } else {
            drawableId = R.drawable.sound_wave0;
        }
        return drawableId;
    }

    /**
     * Replaces the inflated layout params of the three record controls. All are bottom-aligned and
     * centred, and only their bottom margins differ.
     */
    public void relayRecordControls() {

        relayoutRecordBg();

        relayoutRecord();

        relayoutVolume();
    }

    private void relayoutRecordBg() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A negative bottom margin of 120dp pushes the background partly below the widget's bottom
        // edge. The up animation then lifts it 80dp into view.
        lp.bottomMargin = DensityUtil.dip2px(-120);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        mRecordBg.setLayoutParams(lp);
    }

    private void relayoutRecord() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = DensityUtil.dip2px(0);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        mRecord.setLayoutParams(lp);
    }

    private void relayoutVolume() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The volume icon sits 50dp below the bottom edge, and the up animation lifts it 70dp.
        lp.bottomMargin = DensityUtil.dip2px(-50);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        mVolumeIcon.setLayoutParams(lp);
    }


    @Override
    public void onClick(View v) {
        // Each tap is ignored while a click throttle reports a fast click, which keeps rapid taps
        // from double-starting recording or playback.
        switch (v.getId()) {
            case R.id.fade_in_fade_out_btn:
                if (mCallBack != null) {
                    if (mCallBack.getClickManager().isFastClick()) {
                        return;
                    }
                    // The whole widget and the button are hidden before the callback moves on, so
                    // the old page cannot be tapped again meanwhile.
                    setVisibility(GONE);
                    mFadeInFadeOutBtn.setVisibility(GONE);
                    mCallBack.onClickNextBtn();
                }
                break;
            case R.id.roadmap_speak_record:
            case R.id.roadmap_speak_bg:
                // Both the callback's throttle and the local one must allow the click; this path
                // calls mCallBack without checking it for null.
                if (mCallBack.getClickManager().isFastClick() || mClickManager.isFastClick()) {
                    return;
                }
                toggleRecord();
                break;
            case R.id.baby_avatar_iv:
                if (mClickManager.isFastClick()) {
                    return;
                }
                if (mCallBack != null && !mCallBack.getClickManager().isFastClick()) {
                    // Plays the audio file whose path the controller reports as the current save
                    // path.
                    mCallBack.playRecordFile(mSpeakViewCtrlr.getCurrentSaveAudioFilePath());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The record view's selected state decides the action: unselected starts recording and
     * selected stops it. Either choice also clears the waiting flag.
     */
    public void toggleRecord() {
        mIsWaitingRecord = false;
        if (!isRecordSelected()) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        if (mCallBack != null) {
            // The callback hears onStartRecord before the controls move, then the recording itself
            // is started through startRecordByChiShen.
            mCallBack.onStartRecord();
        }
        if (null != mSpeakViewCtrlr) {
            translateRecord();
            if (mCallBack != null) {
                mCallBack.startRecordByChiShen();
            }
        }
    }

    private void stopRecord() {
        if (null != mSpeakViewCtrlr) {
            translateRecord();
            if (mCallBack != null) {
                mCallBack.stopRecordByChiShen();
            }
        }
    }

    /**
     * Moves the round progress bar only forward. 0 resets it, a positive value not above the
     * current progress is ignored, and a value above max is ignored. With current 40 and max 100,
     * 30 is dropped, 60 is applied and 120 is dropped.
     */
    public void setProgress(int currentProgress) {
        if (mRoundProgressBar == null) {
            return;
        }
        if (currentProgress == 0) {
            mRoundProgressBar.setProgress(0);
        } else {
            int oldProgress = mRoundProgressBar.getProgress();
            if (currentProgress > 0 && currentProgress <= oldProgress) {
                return;
            }
            if (currentProgress <= mRoundProgressBar.getMax()) {
                mRoundProgressBar.setProgress(currentProgress);
            }
        }
    }

    private boolean isRecordSelected() {
        return mRecord.isSelected();
    }

    /**
     * Flips the record view's selected state and animates in the direction given by
     * mIsTranslateUp, then reverses that direction. Two calls, start then stop, leave the flag
     * true again.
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

    public boolean isTranslateUp() {
        return mIsTranslateUp;
    }

    public boolean isWaitingRecord() {
        return mIsWaitingRecord;
    }

    public void setWaitingRecord(boolean mIsWaitingRecord) {
        this.mIsWaitingRecord = mIsWaitingRecord;
    }

    private void openUpRecordUi() {
        // Raises record and background by 80dp and the volume icon by 70dp from rest, all over 200
        // ms. Only the background animator carries a listener, and its end stands in for the end
        // of the whole group.
        ObjectAnimator openUpObj = ObjectAnimator.ofFloat(mRecord, "translationY", new float[]{
                0, DensityUtil.dip2px(-80)});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", new float[]{
                0, DensityUtil.dip2px(-70)});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mRecordBg, "translationY", new float[]{
                0, DensityUtil.dip2px(-80)});
        openUpObj.setDuration(200);
        openUpObj.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The background switches to status2 both when the raise starts and when it ends,
                // and the end also reports onEndOfOpenRecordUI.
                mRecordBg.setImageResource(R.drawable.speaking_bg_status2);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRecordBg.setImageResource(R.drawable.speaking_bg_status2);
                if (mCallBack != null) {
                    mCallBack.onEndOfOpenRecordUI();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        openUpObj.start();
    }

    private void packUpRecordUi() {
        // Moves the controls from their raised offsets to below rest, 80dp for record and volume
        // and 85dp for the background, hiding them lower in the widget.
        ObjectAnimator openUpObj = ObjectAnimator.ofFloat(mRecord, "translationY", new float[]{
                DensityUtil.dip2px(-80), DensityUtil.dip2px(80)});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", new float[]{
                DensityUtil.dip2px(-70), DensityUtil.dip2px(80)});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mRecordBg, "translationY", new float[]{
                DensityUtil.dip2px(-80), DensityUtil.dip2px(85)});
        openUpObj.setDuration(200);
        openUpObj.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After lowering, the callback learns the translation finished, and the wave icon
                // drops back to sound_wave0.
                if (mCallBack != null) {
                    mCallBack.onEndOfTranslateUI();
                }
                changeVolumeIcon(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        openUpObj.start();
    }

    /**
     * Brings the controls from the lowered offsets set by packUpRecordUi back to their rest
     * position.
     */
    private void openPartOfRecordUIIfTranslateDown() {
        ObjectAnimator openUpObj = ObjectAnimator.ofFloat(mRecord, "translationY", new float[]{
                DensityUtil.dip2px(80), 0});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", new float[]{
                DensityUtil.dip2px(80), 0});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mRecordBg, "translationY", new float[]{
                DensityUtil.dip2px(85), 0});
        openUpObj.setDuration(200);
        openUpObj.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallBack != null) {
                    mCallBack.onEndOfShowPartOfRecordUI();
                }
                changeVolumeIcon(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        openUpObj.start();
    }

    /**
     * Brings the controls from the raised offsets set by openUpRecordUi back to their rest
     * position; used by onError while the flag is still true.
     */
    private void openPartOfRecordUIIfTranslateUp() {
        ObjectAnimator openUpObj = ObjectAnimator.ofFloat(mRecord, "translationY", new float[]{
                DensityUtil.dip2px(-80), 0});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", new float[]{
                DensityUtil.dip2px(-70), 0});
        openUpObj.setDuration(200);
        openUpObj.start();

        openUpObj = ObjectAnimator.ofFloat(mRecordBg, "translationY", new float[]{
                DensityUtil.dip2px(-80), 0});
        openUpObj.setDuration(200);
        openUpObj.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallBack != null) {
                    mCallBack.onEndOfShowPartOfRecordUI();
                }
                changeVolumeIcon(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        openUpObj.start();
    }

    /**
     * Stores the callback and passes it to the controller as its interact listener; returns this
     * so calls can be chained.
     */
    public SpeakViewWidget setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
        mSpeakViewCtrlr.setInteractListener(callBack);
        return this;
    }


    /**
     * Host-side contract. The widget reports animation and speech milestones through it and asks
     * it to start or stop recording, attach the score view, play files and supply the expected
     * sentence, the page state and a click throttle.
     */
    public static interface CallBack {
        public void onStartRecord();

        public void onEndOfTranslateUI();

        public void onEndOfOpenRecordUI();

        public void onEndOfProgressAnim(int score);

        public void onStartProgressAnim();

        public void startRecordByChiShen();

        public void stopRecordByChiShen();

        public void onClickNextBtn();

        public void addMaskView(View parent, FrameLayout.LayoutParams lp, boolean isScorePage);

        public void onEndOfShowPartOfRecordUI();

        public void onEndOfSpeech();

        public boolean isLastPage();

        public void playRecordFile(String filePath);

        public void onResult(int score, Result result);

        void checkVideoPlay();

        String getEvluateStr();

        void onStopEvluate();

        void onBiginOfSpeech();

        String getSaveFileName();

        ClickManager getClickManager();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.onDetach();
        }
        if (mCustomHandler != null) {
            mCustomHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isFinishBtnClickable() {
        return mFadeInFadeOutBtn.isFinishBtnClickable();
    }

    public void hideNextBtn() {
        if (mFadeInFadeOutBtn != null) {
            mFadeInFadeOutBtn.hide();
        }
    }

    /**
     * Background status3 marks that a recording file exists, and status1 marks that none does.
     */
    public void changeRecordIconByRecordStatus(boolean isRecordFileExisted) {
        if (mRecordBg == null) {
            return;
        }
        if (isRecordFileExisted) {
            mRecordBg.setImageResource(R.drawable.speaking_bg_status3);
        } else {
            mRecordBg.setImageResource(R.drawable.speaking_bg_status1);
        }
    }

    public void setMax(int max) {
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setMax(max);
        }
    }

    /**
     * Builds a fresh score view on each call and rebinds the score fields to it. The view is given
     * to the callback as a wrap_content mask view with isScorePage true.
     */
    public void addScoreView(final int scoreNum, final boolean startAnimation) {
        final String babyAva = UserInfoManager.getInstance().getChosenBabyAvatar();
        mScoreView = createScoreView();
        mScoreView.setId(R.id.score_view);
        babyAvaIv = (CircleImageView) mScoreView.findViewById(R.id.baby_avatar_iv);
        babyAvaIv.setOnClickListener(this);
        score = (TextView) mScoreView.findViewById(R.id.score_text);
        topBox = mScoreView.findViewById(R.id.score_box);
        topBox.setVisibility(INVISIBLE);
        verticalProgressBar = (VerticalProgressBar) mScoreView.findViewById(R.id.rating_bar);
        mRoundProgressBar = (RoundProgressBar) mScoreView.findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setMax(100);
        mPlayStatusIv = (CircleImageView) mScoreView.findViewById(R.id.play_status_iv);
        verticalProgressBar.setProgressTextVisibility(VerticalProgressBar.ProgressTextVisibility.Invisible);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCallBack.addMaskView(mScoreView, lp, true);
        // The work waits for the first layout pass so the progress bar reports its max and sizes.
        // The listener removes itself, so it runs once per score view.
        mScoreView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                ImageLoader.getInstance().displayImage(babyAva, babyAvaIv, ImageOptionsProvider.getInstance().getAvatarOptions());
                // Converts the 0 to 100 score to the bar's scale, rounding up: score 85 gives 85
                // with max 100, and 850 with max 1000.
                int dstProgress = (int) Math.ceil((float) scoreNum * verticalProgressBar.getMax() / 100.0f);
                if (startAnimation) {
                    startProgressAnim(verticalProgressBar, dstProgress);
                } else {
                    verticalProgressBar.setProgress(dstProgress);
                    updateTextAndShowProgress();
                    showNextButton();
                    // Without animation, the bar and text are set at once and the score box is
                    // revealed 50 ms later, after its new margins have been laid out.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topBox.setVisibility(VISIBLE);
                        }
                    }, 50);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mScoreView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mScoreView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

    }

    protected View createScoreView() {
        // Inflates without attaching to a parent; where the view is placed and its layout params
        // are left to the callback's addMaskView.
        return LayoutInflater.from(getContext()).inflate(R.layout.roadmap_speak_rating_layout, null, false);
    }

    public void showNextButton() {
        // Only acts while the button is not yet visible, so repeated calls do not replay its show
        // animation. The label depends on mCallBack.isLastPage.
        if (mFadeInFadeOutBtn.getVisibility() != VISIBLE) {
            if (!mCallBack.isLastPage()) {
                mFadeInFadeOutBtn.showNextBtn();
            } else {
                mFadeInFadeOutBtn.showCourseDoneBtn();
            }
        }
    }

    private void updateTextAndUpdateProgress() {
        topBox.setVisibility(VISIBLE);
        updateTextAndShowProgress();
    }

    private void updateTextAndShowProgress() {
        // The text shows the bar's progress divided by ten and rounded up, so progress 73 shows
        // "8"; the animation's end replaces it with mScoreNum.
        int currentD = (int) Math.ceil(verticalProgressBar.getProgress() / 10f);
        score.setText(currentD + "");

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
        // The top margin equals the unfilled fraction of the bar times totalHeight, plus 40dp, so
        // the box rises as the bar fills. With max 100, progress 70 and totalHeight 300, the
        // margin is 90px plus 40dp.
        int margintop = -(int) (((float) (verticalProgressBar.getMax() - verticalProgressBar.getProgress()) / verticalProgressBar.getMax()) * totalHeight);
        lp.setMargins(lp.leftMargin, -margintop + DensityUtil.dip2px(40), lp.rightMargin, 0);
        topBox.setLayoutParams(lp);
    }

    public void updatePlayStatusIv(int iconResId) {
        if (mPlayStatusIv != null) {
            mPlayStatusIv.setImageResource(iconResId);
        }
    }


    private void startProgressAnim(final View view, int to) {
        topBox.setVisibility(INVISIBLE);
        // Animates the view's "progress" property from 0 to the target over 2 s at a linear rate.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "progress", new float[]{0, to});
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starts the 20 ms update loop on SpeakHandler and disables the avatar, so the
                // recording cannot be played while the bar fills; doAfterPlayScoreSound enables it
                // again.
                mCustomHandler.sendEmptyMessage(MSG_UPDATE_SCORE_PROGRESS);
                babyAvaIv.setEnabled(false);
                if (mCallBack != null) {
                    mCallBack.onStartProgressAnim();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The loop is stopped before the final text is set, so a late tick cannot
                // overwrite the exact score.
                if (mCustomHandler.hasMessages(MSG_UPDATE_SCORE_PROGRESS)) {
                    mCustomHandler.removeMessages(MSG_UPDATE_SCORE_PROGRESS);
                }
                score.setText(mScoreNum + "");
                view.clearAnimation();
                animator.removeAllListeners();
                if (mCallBack != null) {
                    mCallBack.onEndOfProgressAnim(mScoreNum);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Static and holding the widget weakly, so queued messages do not keep a detached widget
     * alive; when the widget is gone, messages are dropped.
     */
    static class SpeakHandler extends Handler {
        private WeakReference<SpeakViewWidget> viewRef;

        public SpeakHandler(SpeakViewWidget viewWidget) {
            viewRef = new WeakReference<SpeakViewWidget>(viewWidget);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_SCORE_PROGRESS:
                    viewRef.get().updateTextAndUpdateProgress();
                    // Reposts itself every 20 ms until startProgressAnim's end handler or
                    // onDetachedFromWindow removes the message.
                    sendEmptyMessageDelayed(MSG_UPDATE_SCORE_PROGRESS, 20);
                    break;
                case MSG_ADD_SCORE_ANSWER:
                    viewRef.get().addScoreView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Run after the score sound finishes: shows the next button and brings the record controls
     * from their lowered offsets back to rest. It also re-enables the avatar, so it needs a score
     * view to have been built.
     */
    public void doAfterPlayScoreSound() {
        showNextButton();
        enableRecordButton();
        openPartOfRecordUIIfTranslateDown();
        babyAvaIv.setEnabled(true);
    }

    /**
     * Hides all four record views with GONE, so they also stop taking layout space;
     * enableRecordButton reverses this.
     */
    public void disableRecordButton() {
        if (mRecord != null) {
            mRecord.setVisibility(GONE);
        }
        if (mRecordBg != null) {
            mRecordBg.setVisibility(GONE);
        }
        if (mVolumeIcon != null) {
            mVolumeIcon.setVisibility(GONE);
        }
        if (mPlaceHolder != null) {
            mPlaceHolder.setVisibility(GONE);
        }
    }

    private void enableRecordButton() {
        if (mRecord != null) {
            mRecord.setVisibility(VISIBLE);
        }
        if (mRecordBg != null) {
            mRecordBg.setVisibility(VISIBLE);
        }

        if (mVolumeIcon != null) {
            mVolumeIcon.setVisibility(VISIBLE);
        }

        if (mPlaceHolder != null) {
            mPlaceHolder.setVisibility(VISIBLE);
        }
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }
}
