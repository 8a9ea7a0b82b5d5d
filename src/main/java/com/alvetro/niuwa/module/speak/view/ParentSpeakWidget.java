/*
 * A speaking-practice view: a record button that slides up while recording, plus a score overlay
 * with a vertical bar, score box and avatar shown after scoring. A tap on the record button goes
 * to toggleRecord, which raises the button, then 200 ms later asks the CallBack to start recording
 * and arms a timeout message; a second tap, the timeout, end of speech or lost window focus all
 * end in stopRecord. A score arrives through onScoreAnswer, is debounced through
 * ParentSpeakHandler, and addScoreView inflates the overlay, hands it to the CallBack and fills
 * the bar while the handler refreshes the score text every 20 ms. The record button's selected
 * state and mIsTranslateUp flip together in translateRecord.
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
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.RoundProgressBar;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.TimeOutUtil;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.progressbar.vertical.VerticalProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class ParentSpeakWidget extends RelativeLayout implements View.OnClickListener, SpeakViewUI {

	/**
	 * Adds a retry notification to the base callback; the widget also calls it to start and stop
	 * recording, to add the score overlay and to report button clicks.
	 */
	public interface CallBack extends SpeakViewWidget.CallBack {
		void onRetryClick();
	}

	/**
	 * What values handled by ParentSpeakHandler: score refresh loop, debounced score display and
	 * recording timeout.
	 */
	private static final int MSG_UPDATE_SCORE_PROGRESS = 0x1002;
	private static final int MSG_ADD_SCORE_ANSWER = 0x1003;
	private static final int MSG_RECORD_TIME_OUT = 0x1004;
	private int mScoreNum;
	private View mPlaceHolder;
	private TextView mFadeInFadeOutBtn;
	private TextView mEngText;
	private TextView mChineseText;
	private ImageView mLoadingIcon;
	private ImageView mRecord;
	private ImageView mVolume;
	private View mIndicator;
	/**
	 * True means the next translateRecord raises the record UI; false means it is currently
	 * raised.
	 */
	private boolean mIsTranslateUp = true;
	private SpeakViewControl mSpeakViewCtrlr;
	private ParentSpeakHandler mCustomHandler;
	private RoundProgressBar mRoundProgressBar;
	private CircleImageView babyAvaIv;
	private VerticalProgressBar verticalProgressBar;
	private TextView score;
	private View topBox;
	private CircleImageView mPlayStatusIv;
	private View mContainer;

	private View mScoreView;
	/**
	 * scoreMargin and speakMargin come from the screen height in setData; totalHeight is assigned
	 * only by setTotalHeight and stays 0 until then.
	 */
	private int scoreMargin;
	private int speakMargin;
	private int totalHeight;

	private ObjectAnimator mVolumeObjectAnim;
	public static final String TAG = SpeakViewWidget.class.getSimpleName();
	private CallBack mCallBack;
	private Result mResult;
	private View mRetry;
	private ClickManager mClickManager = new ClickManager();
	/**
	 * Cleared by toggleRecord; otherwise changed only through setWaitingRecord.
	 */
	private boolean mIsWaitingRecord;
	private AnimatorSet moveAnimatorSet;

	public ParentSpeakWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setData();
	}

	public ParentSpeakWidget(Context context) {
		this(context, null);
	}

	public ParentSpeakWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setData() {
		mCustomHandler = new ParentSpeakHandler(this);
		mSpeakViewCtrlr = new SpeakViewControl(getContext(), this);
		// A 2000 px screen gives speakMargin 1400 and scoreMargin 600; this local height is not
		// stored in the totalHeight field.
		int totalHeight = SystemUtils.getRealScreenHeight();
		speakMargin = (int) (totalHeight * 0.7);
		scoreMargin = (int) (totalHeight * 0.3);
		initView();
		setListener();
		measureControls();
	}

	public void initView() {
		View view = View.inflate(getContext(), R.layout.parent_speak, this);
		mPlaceHolder = view.findViewById(R.id.place_holder);
		mEngText = (TextView) view.findViewById(R.id.eng_text);
		mChineseText = (TextView) view.findViewById(R.id.chinese_txt);
		mFadeInFadeOutBtn = (TextView) view.findViewById(R.id.next_step_tv);
		mFadeInFadeOutBtn.setVisibility(View.GONE);
		mFadeInFadeOutBtn.setOnClickListener(this);
		mRetry = view.findViewById(R.id.retry);
		mRetry.setOnClickListener(this);
		mRetry.setVisibility(View.GONE);
		mLoadingIcon = (ImageView) view.findViewById(R.id.loading_icon);
		mLoadingIcon.setVisibility(View.INVISIBLE);
		mRecord = (ImageView) view.findViewById(R.id.interact_speak_record);
		mVolume = (ImageView) view.findViewById(R.id.volume);
		mIndicator = view.findViewById(R.id.indicator);
		mContainer = view.findViewById(R.id.container);
		LayoutParams containerLayoutParams = (LayoutParams) mContainer.getLayoutParams();
		// Pushes the record area down by speakMargin from the top of this layout.
		containerLayoutParams.setMargins(0, speakMargin, 0, 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus mid-recording stops the recording so it does not keep running in the
		// background.
		if(!hasWindowFocus) {
			if (isRecordSelected()) {
				this.toggleRecord();
			}
		}
	}

	public void addOnGlobalLayoutListener() {
	}

	public boolean isNextBtnVisible() {
		return null != mFadeInFadeOutBtn && View.VISIBLE == mFadeInFadeOutBtn.getVisibility();
	}

	private void startIndicatorAnim() {
		// Thirteen keyframes for each axis, played together over 2000 ms, so both paths share the
		// same timing.
		ObjectAnimator translationX = ObjectAnimator.ofFloat(mIndicator, "translationX", new float[]{30f, 20f,
				10f, 0f, -10f, -20f, -30f, -35f, -40f, -35f, -30f, -30f, -30f});
		// 1 is the RESTART repeat mode, so each of the 9999 repeats starts again from the first
		// keyframe.
		translationX.setRepeatMode(1);
		translationX.setRepeatCount(9999);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(mIndicator, "translationY",
				new float[]{10f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 20f, 0, 0, 0, 0});
		translationY.setRepeatMode(1);
		translationY.setRepeatCount(9999);
		moveAnimatorSet = new AnimatorSet();
		moveAnimatorSet.playTogether(translationX, translationY);
		moveAnimatorSet.setDuration(2000);
		moveAnimatorSet
				.setInterpolator(new AccelerateDecelerateInterpolator());
		moveAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the listeners on end keeps a later restart of the same set from running
				// this callback twice.
				mIndicator.clearAnimation();
				moveAnimatorSet.removeAllListeners();

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		moveAnimatorSet.start();
	}

	private void setListener() {
		mRecord.setOnClickListener(this);
	}

	private void measureControls() {
		// Passing 0 for both specs measures the button with UNSPECIFIED mode, giving its natural
		// size before layout.
		mRecord.measure(0, 0);
	}

	@Override
	public void changeVolumeIcon(double volume) {
	}

	@Override
	public void onEndOfSpeech() {
		// stopRecord cancels the pending timeout, lowers the record UI and tells the callback to
		// stop; the button is then shown again.
		stopRecord();
		enableRecordButton();
		if (null != mCallBack) {
			mCallBack.onEndOfSpeech();
		}
	}

	@Override
	public void onScoreAnswer(int score, Result result) {
		mScoreNum = score;
		mResult = result;
		// Only the last score within 200 ms is shown; an earlier pending display is dropped and
		// the delay restarts.
		if (mCustomHandler.hasMessages(MSG_ADD_SCORE_ANSWER)) {
			mCustomHandler.removeMessages(MSG_ADD_SCORE_ANSWER);
		}
		mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SCORE_ANSWER, 200);

	}

	/**
	 * Shows the animated score only when the expected text and the recognised content match after
	 * non-letters are removed and case is ignored; otherwise nothing is shown here.
	 */
	public void addScoreView() {
		// 说的内容与期望相同
		if (null != mResult && mCallBack != null && mCallBack.getEvluateStr() != null
				&& StringUtils.removeNonAlpha(mCallBack.getEvluateStr()).equalsIgnoreCase(StringUtils.removeNonAlpha(mResult.content))) {
			addScoreView(mScoreNum, true);
		}
	}

	@Override
	public void onBeginOfSpeech() {
	}

	@Override
	public void onError() {
		// An error resets recording state directly instead of through translateRecord, then shows
		// a zero score at once without animation.
		mCustomHandler.removeMessages(MSG_RECORD_TIME_OUT);
		packUpRecordUi();
		if(mRecord != null) {
			mRecord.setSelected(false);
		}
		mIsTranslateUp = true;
		addScoreView(0,false);
	}

	@Override
	public void onEvent() {

	}

	@Override
	public void stopXunFeiRecord() {
		changeVolumeIcon(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.baby_avatar_iv:
				// Both the widget's own ClickManager and the callback's must not report a fast
				// click before the recording is played.
				if (!mClickManager.isFastClick()) {
					if(null != mCallBack && !mCallBack.getClickManager().isFastClick()){
						mCallBack.playRecordFile(mSpeakViewCtrlr.getCurrentSaveAudioFilePath());
					}
				}
				break;
			case R.id.interact_speak_record:
				if (!mClickManager.isFastClick()) {
					this.toggleRecord();
				}
				break;
			case R.id.next_step_tv:
				if (null != mCallBack && !mCallBack.getClickManager().isFastClick()) {
					// Hides the whole widget and both buttons before handing control to the next
					// page.
					setVisibility(View.GONE);

					mFadeInFadeOutBtn.setVisibility(View.GONE);
					mRetry.setVisibility(View.GONE);
					mCallBack.onClickNextBtn();
				}
				break;
			case R.id.retry:
				setVisibility(View.GONE);
				mRetry.setVisibility(View.GONE);
				mFadeInFadeOutBtn.setVisibility(View.GONE);
				mCallBack.onRetryClick();
				break;
			default:
				break;
		}
	}

	public void toggleRecord() {
		// Whether to start or stop is decided by the button's selected state, not by
		// mIsTranslateUp.
		mIsWaitingRecord = false;
		if (!isRecordSelected()) {
			this.startRecord();
		} else {
			this.stopRecord();
		}
	}

	private void startRecord() {
		if (null != mCallBack) {
			mCallBack.onStartRecord();
		}
		if (null != mSpeakViewCtrlr) {
			// Raising the UI marks the button selected and sets mIsTranslateUp to false; the
			// button stays disabled until the delayed step below.
			translateRecord();
			mRecord.setEnabled(false);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// If the UI was lowered again during the 200 ms, for example by onError, the
					// start is abandoned and reported as an error.
					if (isTranslateUp()) {
						onError();
					} else {
						if (null != mCallBack) {
							mCallBack.startRecordByChiShen();
						}
						// The timeout length comes from the expected text; when it fires, timeOut
						// stops the recording if it is still selected.
						int duration = TimeOutUtil.getMaxTime(mCallBack.getEvluateStr());
						Message msg = Message.obtain();
						msg.what = MSG_RECORD_TIME_OUT;
						mCustomHandler.sendMessageDelayed(msg, duration);
						mRecord.setEnabled(true);
					}
				}
			}, 200);

		}
	}

	private void timeOut() {
		if (isRecordSelected()) {
			toggleRecord();
		}
	}

	private void stopRecord() {
		// Removing the timeout first keeps a stale message from toggling a later recording.
		mCustomHandler.removeMessages(MSG_RECORD_TIME_OUT);
		if (null != mSpeakViewCtrlr) {
			translateRecord();
			if (null != mCallBack) {
				mCallBack.stopRecordByChiShen();
			}

		}
	}

	public void setProgress(int Progress) {
		if (null != mRoundProgressBar) {
			// 0 always resets; a positive value at or below the current progress is ignored, and
			// one above the bar's maximum is dropped, so with max 100 and progress 40, 30 is
			// ignored, 70 is set and 120 is dropped.
			if (Progress == 0) {
				mRoundProgressBar.setProgress(0);
			} else {
				int progress = mRoundProgressBar.getProgress();
				if (Progress > 0 && Progress <= progress) {
					return;
				}
				if (Progress <= mRoundProgressBar.getMax()) {
					mRoundProgressBar.setProgress(Progress);
				}
			}
		}
	}

	public boolean isRecordSelected() {
		return this.mRecord.isSelected();
	}

	public void translateRecord() {
		if (null != mRecord) {
			// The selected state and mIsTranslateUp are flipped in the same call so both describe
			// the same raised or lowered state.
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

	public void setWaitingRecord(boolean isWaitingRecord) {
		mIsWaitingRecord = isWaitingRecord;
	}

	private void openUpRecordUi() {
		mVolumeObjectAnim = AnimationHelper.createBlinkAnimator(mVolume);
		// The button rises 90 dp and the volume icon 130 dp over 200 ms; packUpRecordUi animates
		// back from these same offsets.
		ObjectAnimator.ofFloat(mRecord, "translationY", 0f,
				DensityUtil.dpToPx(-90)).setDuration(200).start();
		ObjectAnimator.ofFloat(mVolume, "translationY", 0f,
				DensityUtil.dpToPx(-130)).setDuration(200).start();
	}

	private void packUpRecordUi() {
		// Stops the volume blink started when the UI was raised.
		if (null != mVolumeObjectAnim) {
			mVolumeObjectAnim.cancel();
		}
		ObjectAnimator.ofFloat(mRecord, "translationY", DensityUtil.dpToPx(-90),
				0f).setDuration(200).start();
		ObjectAnimator.ofFloat(mVolume, "translationY", DensityUtil.dpToPx(-130),
				0f).setDuration(200).start();
	}

	private void openPartOfRecordUIIfTranslateDown() {
	}

	private void openPartOfRecordUIIfTranslateUp() {
	}

	public ParentSpeakWidget setCallBack(CallBack callBack) {
		mCallBack = callBack;
		// addScoreView and showNextButton call mCallBack without a null check, so a callback must
		// be set before a score is shown.
		mSpeakViewCtrlr.setInteractListener(callBack);
		return this;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (null != mSpeakViewCtrlr) {
			mSpeakViewCtrlr.onDetach();
		}
		if (null != mCustomHandler) {
			// Drops pending timeout, score and refresh messages so none runs after the view leaves
			// the window.
			mCustomHandler.removeCallbacksAndMessages(null);
		}
	}

	public boolean isFinishBtnClickable() {
		return mFadeInFadeOutBtn.isClickable();
	}

	public void hideNextBtn() {
		if (null != mFadeInFadeOutBtn) {
			mFadeInFadeOutBtn.setVisibility(View.GONE);
		}
		if (null != mRetry) {
			mRetry.setVisibility(View.GONE);
		}
	}

	public void changeRecordIconByRecordStatus(boolean isRecordExist) {
	}

	public void setMax(int max) {
		if (null != mRoundProgressBar) {
			mRoundProgressBar.setMax(max);
		}
	}

	public void addScoreView(final int scoreNum,
							 final boolean startAnimation) {
		// Each call inflates a new overlay and replaces the fields that point into it; the
		// callback decides where it is placed.
		final String babyAva = UserInfoManager.getInstance().getChosenBabyAvatar();
		mScoreView = createScoreView();
		mScoreView.setId(R.id.score_view);

		babyAvaIv = (CircleImageView) mScoreView.findViewById(R.id.baby_avatar_iv);
		babyAvaIv.setOnClickListener(this);
		score = (TextView) mScoreView.findViewById(R.id.score_text);
		topBox = (View) mScoreView.findViewById(R.id.score_box);
		topBox.setVisibility(View.INVISIBLE);
		verticalProgressBar = (VerticalProgressBar) mScoreView.findViewById(R.id.rating_bar);
		LayoutParams ratingLayoutParams = (LayoutParams) verticalProgressBar.getLayoutParams();
		// The bar is sized to totalHeight, the same height that positions the score box in
		// updateTextAndShowProgress.
		ratingLayoutParams.height = totalHeight;
		verticalProgressBar.setLayoutParams(ratingLayoutParams);
		View scoreContainer = mScoreView.findViewById(R.id.container);
		LayoutParams containerLayoutParams = (LayoutParams) scoreContainer.getLayoutParams();
		containerLayoutParams.setMargins(0, 0, 0,
				scoreMargin);
		mRoundProgressBar = (RoundProgressBar) mScoreView.findViewById(R.id.roundProgressBar);
		mRoundProgressBar.setMax(100);
		mPlayStatusIv = (CircleImageView) mScoreView.findViewById(R.id.play_status_iv);
		verticalProgressBar.setProgressTextVisibility(VerticalProgressBar.ProgressTextVisibility.Invisible);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The overlay is given MATCH_PARENT in both directions and handed to the callback instead
		// of being added to this layout.
		mCallBack.addMaskView(mScoreView, fl, true);
		mScoreView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				ImageLoader.getInstance().displayImage(babyAva,
						babyAvaIv,
						ImageOptionsProvider.getInstance().getAvatarOptions());

				// Converts a 0-100 score to bar units, rounding up: score 87 with a bar maximum of
				// 1000 gives 870, with maximum 100 gives 87.
				int finalScore = (int) Math.ceil((float) scoreNum
						* verticalProgressBar.getMax() / 100.0f);
				if (startAnimation) {
					startProgressAnim(verticalProgressBar, finalScore);
				} else {
					verticalProgressBar.setProgress(finalScore);
					updateTextAndShowProgress();
					showNextButton();
					postDelayed(new Runnable(){

						@Override
						public void run() {
							topBox.setVisibility(View.VISIBLE);
						}
						
					}, 50);
				}
				// The listener removes itself after its first call so the avatar load and bar
				// animation run only once per overlay.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mScoreView.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
				} else {
					mScoreView.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
				}
			}
		});
	}

	protected View createScoreView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.parent_speak_rating, null, false);
	}

	public void showNextButton() {
		setVisibility(View.VISIBLE);
		// The label is set only when the button was hidden; it reads as a next-step prompt unless
		// the callback reports the last page, where it reads as a finish prompt.
		if (mFadeInFadeOutBtn.getVisibility() != View.VISIBLE) {
			mFadeInFadeOutBtn.setVisibility(View.VISIBLE);
			if (!mCallBack.isLastPage()) {
				mFadeInFadeOutBtn.setText("下一步");
			} else {
				mFadeInFadeOutBtn.setText("完成啦");
			}
		}
		mRetry.setVisibility(View.VISIBLE);
		mLoadingIcon.setVisibility(View.INVISIBLE);
	}

	private void updateTextAndUpdateProgress() {
		// 先显示topbox
		this.topBox.setVisibility(View.VISIBLE);
		updateTextAndShowProgress();

	}

	private void updateTextAndShowProgress() {
		// The box shows the progress in tenths, rounded up: progress 87 of 100 displays 9.
		int scoreNum = (int) Math
				.ceil(verticalProgressBar.getProgress() / 10.0f);
		score.setText(scoreNum + "");
		LayoutParams rl = (LayoutParams) topBox
				.getLayoutParams();
		// Places the box above the filled part of the bar plus 30 dp: progress 87 of 100 with
		// totalHeight 1000 gives a bottom margin of 870 px plus 30 dp.
		int margin = (int) ((verticalProgressBar.getProgress() / (float) verticalProgressBar.getMax()) * totalHeight);
		rl.setMargins(rl.leftMargin, 0, rl.rightMargin,
				margin + DensityUtil.dpToPx(30f));
		topBox.setLayoutParams(rl);
	}

	public void updatePlayStatusIv(int resId) {
		if (mPlayStatusIv != null) {
			mPlayStatusIv.setImageResource(resId);
		}
	}

	private void startProgressAnim(final View view, final int dstProgress) {
		this.topBox.setVisibility(View.INVISIBLE);
		final ObjectAnimator animator = ObjectAnimator
				.ofFloat(view, "progress", 0, dstProgress);
		animator.setDuration(2000);
		animator.setInterpolator(new LinearInterpolator());
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Starts the 20 ms refresh loop that keeps the score box following the growing bar
				// until the animation ends.
				mCustomHandler.sendEmptyMessage(MSG_UPDATE_SCORE_PROGRESS);
				babyAvaIv.setEnabled(false);
				mLoadingIcon.setVisibility(View.VISIBLE);
				if (mCallBack != null) {
					mCallBack.onStartProgressAnim();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Ends the refresh loop, then replaces the tenths value with the full score.
				if (mCustomHandler.hasMessages(MSG_UPDATE_SCORE_PROGRESS)) {
					mCustomHandler.removeMessages(MSG_UPDATE_SCORE_PROGRESS);
				}
				score.setText(mScoreNum+"");
				view.clearAnimation();
				animator.removeAllListeners();
				if (null != mCallBack) {
					mCallBack.onEndOfProgressAnim(mScoreNum);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}

	public void doAfterPlayScoreSound() {
		showNextButton();
		enableRecordButton();
		openPartOfRecordUIIfTranslateDown();
		// Re-enables the avatar tap that was disabled when the bar animation started.
		babyAvaIv.setEnabled(true);
	}

	public void disableRecordButton() {
		if(null != mRecord) {
			mRecord.setVisibility(View.GONE);
		}
		if(null != mPlaceHolder) {
			mPlaceHolder.setVisibility(View.GONE);
		}
	}

	private void enableRecordButton() {
		if(null != mRecord) {
			mRecord.setVisibility(View.VISIBLE);
		}
		if(null != mPlaceHolder) {
			mPlaceHolder.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Holds the widget only through a weak reference, so queued messages do not keep it alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class ParentSpeakHandler extends Handler {

		private WeakReference<ParentSpeakWidget> widget;

		public ParentSpeakHandler(ParentSpeakWidget speakViewWidget) {
			widget = new WeakReference<ParentSpeakWidget>(
					speakViewWidget);
		}

		@Override
		public void handleMessage(Message msg) {
			if (widget == null || widget.get() == null) {
				return;
			}
			switch (msg.what) {
				case MSG_UPDATE_SCORE_PROGRESS:
					widget.get().updateTextAndUpdateProgress();
					// Re-posts itself every 20 ms; only removing the message, as onAnimationEnd or
					// detaching does, stops the loop.
					sendEmptyMessageDelayed(MSG_UPDATE_SCORE_PROGRESS, 20);
					break;
				case MSG_ADD_SCORE_ANSWER:
					widget.get().addScoreView();
					break;
				case MSG_RECORD_TIME_OUT:
					widget.get().timeOut();
					break;
				default:
					break;
			}
		}
	}

	public void setTotalHeight(int totalHeight) {
		this.totalHeight = totalHeight;
	}
}
