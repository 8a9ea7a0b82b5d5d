/*
 * Loads a set of matching questions for the chosen baby and resource id and shows one question per
 * page in a pager the user cannot swipe. Each page's English and Chinese text and audio URL come
 * from the question list, and MatchHandler plays that audio. The pager's fragments report back
 * through bingo and wrongAnswer. A correct match plays a chime and moves to the next page after a
 * delay; on the last page with a task ticket, it posts progress to the server and then shows a
 * finish dialog. Back asks for confirmation until mIsCourseFinished is set, and exiting releases
 * the handler messages, the player and the sound pool.
 */
package com.alvetro.niuwa.module.matchgame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.widget.CustomViewPager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.matchgame.adapter.MatchGamePagerAdapter;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 考试页面
 */
public class MatchGameActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, OnCourseExitFragment.OnExitCallback, MatchInterface {
	private static final String TAG = MatchGameActivity.class.getSimpleName();

	/**
	 * MatchHandler handles these message codes: play restarts the current question's audio, and
	 * stop halts it.
	 */
	private static final int MSG_PLAY_AUDIO = 0x1000;
	private static final int MSG_STOP_PLAY_AUDIO = 0x1001;


	/**
	 * Passed to getMatchGame; when a course ticket is present, the ticket's resource id replaces
	 * the plain "rid" extra.
	 */
	private String rid;

	private MatchGamePagerAdapter matchVpAdapter;

	private TextView matchChineseTv;
	private TextView matchEnglishTv;

	private CustomViewPager matchVp;
	private MatchHandler mHandler;
	/**
	 * Audio of the current page, set in updateQuestionText; while empty, the play button and both
	 * text views do nothing.
	 */
	private String audioUrl;

	/**
	 * Null until the request delivers; until then the page counter stays hidden and the question
	 * texts are not filled.
	 */
	private ArrayList<MatchGameTemplate.QuestionsPart> qs;

	// Audio Manager
	private float maxVolume;
	private float volume;
	private float actVolume;
	// audio player
	private SimpleMediaPlayer audioPlayer;

	//task
	private SubCourseTicket mTaskTicket;

	// loading view
	private View progressBar;

	private SoundPlayer mSoundPool;
	/**
	 * Becomes true only once the progress post has succeeded and the finish dialog is about to
	 * show; it switches onBackPressed from confirming to exiting directly.
	 */
	private boolean mIsCourseFinished;
	/** current step pos of this exam */
	private int curPos;
	private TextView mPageText;
	/**
	 * Id returned by loadSound for the correct-answer chime that bingo plays.
	 */
	private int soundID;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			rid = getIntent().getStringExtra("rid");
			mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
			if(mTaskTicket != null){
				rid = mTaskTicket.getResourceId();
			}
		}else{
			onBackPressed();
		}

		// The response is delivered on the main thread through observeOn, so it cannot arrive
		// before onCreate returns; initUI below has therefore created matchVpAdapter before
		// onQuestionsLoaded uses it.
		requestExam();
		audioPlayer = new SimpleMediaPlayer();

		audioPlayer.setMediaPlayerListener(preparedListener, completeListener, errorListener);

		initUI();
		initSoundPool();
	}

	private void requestExam(){
		// Without a chosen baby id no request is made, and the pager stays empty.
		String bid = UserInfoManager.getInstance().getChosenBabyId();
		if(!TextUtils.isEmpty(bid)){
			getSubscriptions().add(ApiClient.getInstance()
					.apiService()
					.getMatchGame(bid, rid)
					.subscribeOn(Schedulers.io())
					.unsubscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Object>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onNext(Object data) {
							onQuestionsLoaded((MatchGameTemplate) data);
						}

						// Pushes the list into the adapter, then calls onPageSelected(0) directly
						// to fill the texts and counter and to queue the audio for the first
						// question.
						public void onQuestionsLoaded(MatchGameTemplate model){
							if(model != null){
								qs = model.data.questions;
								matchVpAdapter.updateData(qs);
								matchVpAdapter.notifyDataSetChanged();
								onPageSelected(0);

							}
						}
					}));
		}

	}


	private SimpleMediaPlayer.OnPreparedListener preparedListener = new SimpleMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared() {
		}
	};

	private SimpleMediaPlayer.OnCompleteListener completeListener = new SimpleMediaPlayer.OnCompleteListener() {
		@Override
		public void onComplete() {
		}
	};

	private SimpleMediaPlayer.OnErrorListener errorListener = new SimpleMediaPlayer.OnErrorListener() {
		@Override
		public void onError(int type) {
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys go to AudioFocusHelper, which is initialized on every press; returning true
		// consumes the key so the default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioFocusHelper.getInstance().initialize(AppContext.getContext());
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					AudioFocusHelper.getInstance().raiseVolume();
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					AudioFocusHelper.getInstance().lowerVolume();
					return true;
				default:
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	private void initUI() {
		mHandler = new MatchHandler(this);


		setContentView(R.layout.layout_match_game);

		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		findViewById(R.id.top_back_btn).setOnClickListener(this);
		findViewById(R.id.match_game_audio_play).setOnClickListener(this);

		matchChineseTv = (TextView)findViewById(R.id.match_game_chinese_tv);
		matchChineseTv.setOnClickListener(this);
		matchEnglishTv = (TextView)findViewById(R.id.match_game_english_tv);
		matchEnglishTv.setOnClickListener(this);

		matchVp = (CustomViewPager) findViewById(R.id.match_game_vp);
		// With swiping off, pages change only through setCurrentItem in bingo.
		matchVp.setPagingEnabled(false);
		matchVpAdapter = new MatchGamePagerAdapter(getSupportFragmentManager());
		matchVpAdapter.setInterface(this);
		matchVp.setAdapter(matchVpAdapter);
		matchVp.setOnPageChangeListener(this);

		mPageText = (TextView) findViewById(R.id.page_txt);
		mPageText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_back_btn:{  //返回
				this.onBackPressed();
				break;
			}
			// All three views toggle playback: a tap while audio plays stops it, otherwise the
			// current URL starts.
			case R.id.match_game_audio_play:
			case R.id.match_game_chinese_tv:
			case R.id.match_game_english_tv:
			if(!TextUtils.isEmpty(audioUrl)){
				if(audioPlayer.isPlaying()){
					audioPlayer.stop();
				}else {
					audioPlayer.start(audioUrl);
				}
			}
			break;
		}

	}

	/**
	 * Restarts from the beginning by stopping any playback first; failures are only logged.
	 */
	private void autoPlayAudio(){
		if(audioPlayer != null && !TextUtils.isEmpty(audioUrl)){
			try {
				if(audioPlayer.isPlaying()){
					audioPlayer.stop();
				}
				audioPlayer.start(audioUrl);
			}catch (Exception e){
				CrashReporter.logException(e);
			}
		}
	}

	private void stopPlayAudio() {
		try {
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
		} catch (Exception e){
			CrashReporter.logException(e);
		}
	}


	/**
	 * 退出考试
	 */
	@Override
	public void onBackPressed() {
		// Until finished, the exit fragment asks for confirmation, and its confirmExit callback
		// does the real exit.
		if(!mIsCourseFinished){
			OnCourseExitFragment fragment = OnCourseExitFragment.findOrCreateFragment	(getSupportFragmentManager());
			fragment.show(getSupportFragmentManager());
		}else{
			performExit();
		}
	}

	private void performExit() {
		if(mHandler != null){
			// Clearing pending messages keeps a queued play message from reaching the player after
			// it is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(audioPlayer != null )
		{
			audioPlayer.onDestroy();
		}
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	/**
	 * 有匹配项结对时的响应
	 */
	@Override
	public void bingo() {
		if (mSoundPool != null) {
			mSoundPool.playSound(soundID);
		}
		// 停止播放音频
		mHandler.sendEmptyMessage(MSG_STOP_PLAY_AUDIO);
		// Example with 3 pages: a match at index 0 or 1 moves to page 1 or 2 after 2000 ms; a
		// match at index 2 submits progress, and only when a ticket exists.
		final int index = matchVp.getCurrentItem();
		if (matchVpAdapter.getCount() == 0) return;
		if(index < matchVpAdapter.getCount() - 1){
			matchVp.postDelayed(new Runnable() {
				@Override
				public void run() {
					matchVp.setCurrentItem(index + 1, true);
				}
			}, 2000);
		} else if ( index == matchVpAdapter.getCount() - 1 && mTaskTicket != null ) { // last page, submit data to server
			// The spinner stays visible until the request either fails or the delayed finish step
			// runs.
			progressBar.setVisibility(View.VISIBLE);
			String bid_un = UserInfoManager.getInstance().getChosenBabyId();
			RequestBody subCourseBody = generateRequestBody(bid_un, mTaskTicket.getCourseId(), mTaskTicket.getTaskId(), null);
			getSubscriptions().add(ApiClient.getInstance()
					.apiService()
					.postUnitProgress(subCourseBody)
					.subscribeOn(Schedulers.io())
					.unsubscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<UnitDataTemplate>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							// On failure the flag is still false, so onBackPressed shows the exit
							// confirmation; an event with code 4116 is posted as well.
							if(progressBar != null){
								progressBar.setVisibility(View.GONE);
								//退出该课程
								MatchGameActivity.this.onBackPressed();
								cancelSubCourse();
							}
						}

						@Override
						public void onNext(UnitDataTemplate data) {
							showCourseFinish(data);
						}

						// After 700 ms it sets the finished flag, then shows the dialog;
						// dismissing it calls onBackPressed, which now exits directly, and posts
						// event 4114 with the response and task id.
						public void showCourseFinish(final UnitDataTemplate unitDataTemplate){
							if(progressBar != null){
								progressBar.postDelayed(new Runnable() {
									@Override
									public void run() {
										mIsCourseFinished = true;
										progressBar.setVisibility(View.GONE);
										CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
										courseFinishAnimDlg.show(getSupportFragmentManager());
										courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
											@Override
											public void onDismiss() {
												MatchGameActivity.this.onBackPressed();
												RxBus.getInstance().post(new UnitEvent(4114, unitDataTemplate, mTaskTicket.getTaskId()));
											}
										});
									}
								}, 700);
							}
						}
					}));
		}
	}

	private void cancelSubCourse(){
		RxBus.getInstance().post(new UnitEvent(4116));
	}


	/**
	 * 生成提交请求时的请求体
	 */
	private RequestBody generateRequestBody(String bid, String courseId, String tasks, ArrayList<CourseProgressTemplate.SpeakModel> recordResources){
		// Serialized to JSON; bingo passes null for recordResources, so speakurl is null there.
		CourseProgressTemplate courseProgressTemplate = new CourseProgressTemplate();
		courseProgressTemplate.bid = bid;
		courseProgressTemplate.courseid = courseId;
		courseProgressTemplate.subtaskid = tasks;
		courseProgressTemplate.speakurl = recordResources;
		String subCourseBody = JsonHelper.toJson(courseProgressTemplate);
		RequestBody requestBody = JsonRequestBodies.toJsonBody(subCourseBody);
		return requestBody;
	}

	/**
	 * 有答案错误时的响应
	 */
	@Override
	public void wrongAnswer() {
		// A wrong answer replays the current question's audio from the start.
		mHandler.sendEmptyMessage(MSG_PLAY_AUDIO);
	}

	@Override
	public void cancel() {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// curPos is kept for the Step value in the exit report.
		curPos = position;
		updateQuestionText(position);
		updatePageText(position);
	}

	/**
	 * 更新当前个数
	 */
	private void updatePageText(int position){
		// Shows a one-based counter: position 2 of 5 questions displays "3/5".
		if(qs == null || qs.size() <= 0){
			mPageText.setVisibility(View.GONE);
			return;
		}
		int count = qs.size();
		mPageText.setVisibility(View.VISIBLE);
		mPageText.setText((position + 1) + "/" + count);
	}

	private void updateQuestionText(int position){
		if ( qs == null || qs.size() <= 0 ) return;
		// Assumes position is a valid index into qs; the adapter is filled from the same list.
		String enName = qs.get(position).eq;
		matchEnglishTv.setText(enName);
		String cnName = qs.get(position).cq;
		matchChineseTv.setText(cnName);
		audioUrl = qs.get(position).audiourl;
		//播放
		mHandler.sendEmptyMessage(MSG_PLAY_AUDIO);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Holds the activity weakly so that queued messages do not keep it alive. Messages are dropped
	 * once the activity is collected, and audio is skipped while it is finishing.
	 */
	static class MatchHandler extends Handler{
		private WeakReference<MatchGameActivity> activityRef;
		public MatchHandler(MatchGameActivity activity){
			activityRef= new WeakReference<MatchGameActivity > (activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			if(activityRef == null || activityRef.get() == null){
				return;
			}
			switch (msg.what){
				case MSG_PLAY_AUDIO:{
					if(!activityRef.get().isFinishing()){
						activityRef.get().autoPlayAudio();
					}
					// handled here, not passed on to super
					return;
				}
				case MSG_STOP_PLAY_AUDIO:{
					if(!activityRef.get().isFinishing()) {
						activityRef.get().stopPlayAudio();
					}
					// Unlike the play case, this case falls through to super.dispatchMessage.
					break;
				}
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * Loads the chime once; bingo plays it by soundID.
	 */
	private void initSoundPool() {
		mSoundPool = new SoundPlayer(MatchGameActivity.this);
		soundID = mSoundPool.loadSound(R.raw.exam_right);
	}

	@Override
	public void confirmExit() {
		sendCourseTaskExitReport();
		performExit();
	}

	/**
	 * Reports only with a ticket and at least one page. Step is curPos + 1, except on the last
	 * page, where it is 0: with 4 pages, curPos 1 gives 2 and curPos 3 gives 0.
	 */
	public void sendCourseTaskExitReport() {
		if (mTaskTicket != null) {
			if (matchVpAdapter == null || matchVpAdapter.getCount() <= 0) {
				return;
			}
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("ID", mTaskTicket.getTaskId());
			info.put("Position", mTaskTicket.getTaskPostion());
			info.put("Type", mTaskTicket.getTaskType());
			info.put("Step", curPos == matchVpAdapter.getCount() - 1 ? 0 : curPos + 1);
			info.put("Time", "Null");
			AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", info);
		}
	}

}
