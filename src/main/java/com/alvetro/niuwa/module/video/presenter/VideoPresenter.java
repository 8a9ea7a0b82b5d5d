/*
 * Plays one video at a time on a local MediaPlayer, or hands the stream to a mirror render device,
 * and reports progress, favourites and course results to a VideoView. VideoPlayManager owns the
 * playlist and calls back onReady, fetchFromServer, onFail and onPlayListEmpty. play picks the
 * current item and walks its links in order. Each link is redirect-parsed asynchronously, then
 * goes to setDataSource and prepareAsync. onPrepared and onVideoSizeChanged then meet in
 * PrepareHandler, which starts playback and a once-a-second progress loop on a background
 * HandlerThread. prepareMediaPlayer must run before any playback call, and destroyMediaPlayer
 * tears everything down in reverse.
 */
package com.alvetro.niuwa.module.video.presenter;

import android.accounts.NetworkErrorException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.dialog.Callback;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.db.AppDatabaseManager;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.daometa.CourseProgress;
import com.alvetro.niuwa.logic.cache.FavoriteCache;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.VideoMetaDataTemplate;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.playback.PlaybackListener;
import com.alvetro.niuwa.logic.playback.VideoPlayManager;
import com.alvetro.niuwa.logic.share2.ShareManager;
import com.alvetro.niuwa.logic.share.callback2.ShareCallback;
import com.alvetro.niuwa.logic.limit.VideoTimeControl;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.playtime.VideoWatchTimer;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.video.VideoRenderManager;
import com.alvetro.niuwa.module.video.helper.VideoFailReportHelper;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;
import com.alvetro.niuwa.module.videofav.VideoFavDataBaseHelper;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import okhttp3.RequestBody;

import org.joda.time.DateTime;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class VideoPresenter extends BasePresenter<VideoView> implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackListener,
		SendLessonProgressManager.CallBack, VideoRedirectParser.IRedirectParseListener, IRenderPlayBackListener
{

	private static final String JOB_THREAD_NAME = "JOB_THREAD";

	private static final String TAG = VideoPresenter.class.getSimpleName();

	// 重试最大次数
	private static final int RETRY_MAX_TIME = 3;

	/**
	 * The STATE_* values are this class's own labels for the MediaPlayer lifecycle, kept in
	 * mCurState. Guard methods compare against them before touching the player, because an
	 * out-of-state call throws IllegalStateException.
	 */
	private static final int STATE_ERROR = 9;

	private static final int STATE_IDLE = 1;

	private static final int STATE_INITIALIZED = 2;

	private static final int STATE_PAUSED = 6;

	private static final int STATE_PLAYBACK_COMPLETED = 8;

	private static final int STATE_PREPARED = 3;

	private static final int STATE_PREPARING = 4;

	private static final int STATE_STARTED = 5;

	private static final int STATE_STOPPED = 7;

	private static final int STATE_END = 16;

	/**
	 * Runs on mHandler (job thread); each run re-posts itself after 1000 ms, so only removing it
	 * ends the loop.
	 */
	private static final int MSG_UPDATE_SEEK_BAR = 0x1000;

	/**
	 * Posted to mPlayHandler from onVideoSizeChanged with width in arg1 and height in arg2. It is
	 * re-posted every 100 ms until onPrepared has set prepared.
	 */
	private static final int MSG_READY_TO_PLAY = 0x1001;

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
	 */
	private static final String KEY_LAS_POS = "KEY_LAS_POS";

	private static final String KEY_PLAY_MODE = "KEY_PLAY_MODE";

	private static final String KEY_LAST_SOURCE = "KEY_LAST_SOURCE";

	private static final String KEY_LAST_PAUSED = "KEY_LAST_PAUSED";

	/**
	 * Derived from the channel id in changePlayMode: "-1" maps to offline, "1000" to favourites,
	 * "-2" to the RNT mode, and anything else to online. doChannelSelectAction branches on it.
	 */
	private static final int PLAY_MODE_ONLINE = 1;

	private static final int PLAY_MODE_FAV = PLAY_MODE_ONLINE + 1;

	private static final int PLAY_MODE_OFFLINE = PLAY_MODE_ONLINE + 2;

	private static final int PLAY_MODE_RNT_PLAY = PLAY_MODE_ONLINE + 3;

	/**
	 * Polls the render device once a second; MSG_AIRPLAY_UPDATE_SEEK_BAR forwards a render
	 * position/duration pair to the UI.
	 */
	private static final int MSG_GET_AIRPLAY_PLAY_BACK_INFO = 0x1002;

	private static final int MSG_AIRPLAY_UPDATE_SEEK_BAR = 0x1003;

	/**
	 * Shared across instances and only cleared here, when a favourites channel is selected.
	 */
	public static AtomicBoolean CHANNEL_SELECTION_STATE = new AtomicBoolean(false);

	/**
	 * Mirror of the player's lifecycle state. Every guard method reads it instead of asking
	 * MediaPlayer.
	 */
	int mCurState;

	private String cookies;

	/**
	 * One-shot resume point for course videos. It is loaded by setPlayRecord, consumed and nulled
	 * in PrepareHandler after the seek.
	 */
	private CourseProgress playRecord;

	private MediaPlayer mMediaPlayer;

	private HandlerThread mJobThread;

	private ProgressHandler mHandler;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the presenter. mHandler instead runs on mJobThread.
	 */
	private PrepareHandler mPlayHandler = new PrepareHandler(this);

	private String mRid;

	private String mChannelId;

	private String source;

	/**
	 * Set when a redirect result is handed to the local player, and cleared when moving to another
	 * item.
	 */
	private String realUri;

	private boolean isLastPaused;

	private boolean isMcPhCourse;

	private int retryCount;

	/**
	 * Position to seek to after the next prepare; -1 means none. It is set by savePosWhilePause
	 * and onRenderPlayDisConnected, and cleared after use or by resetRecord.
	 */
	private long last_pos;

	/**
	 * Source saved on pause. When non-empty, setMediaPlayerDisplay resumes it instead of reloading
	 * the channel.
	 */
	private String last_source;

	private int mCurPlayMode = PLAY_MODE_ONLINE;

	/**
	 * True only between onPrepared and the next proceedPlay, savePosWhilePause or render
	 * disconnect. onCompletion and MSG_READY_TO_PLAY both wait on it.
	 */
	private boolean prepared = false;

	private SingleVideoData mCurrentPlayItem;

	/**
	 * When true, an internal completion replays the current item; a user-triggered next/prev still
	 * advances.
	 */
	private boolean singleLoop = false;

	/**
	 * Set by savePosWhilePause so the next ready message re-pauses instead of playing, unless the
	 * screen is no longer paused.
	 */
	private AtomicBoolean mJumpBackFromHome = new AtomicBoolean(false);

	private ArrayList<VideoChannelTemplate.DataPart> mVideoChannelData = new ArrayList<>();

	/**
	 * Counts consecutive items whose every link failed; onPrepared resets it, and reaching
	 * RETRY_MAX_TIME stops playback.
	 */
	private int errorCounter=0;
	/**
	 * Index into the current item's first resource links. onError advances it to fall back to the
	 * next link.
	 */
	private int mCurVideoLinkIndex;

	/**
	 * Last redirect result handed to proceedPlay, kept so onDurationZero can replay it.
	 */
	private VideoRedirectParser.RedirectResult mLastRedirectResult;

	private int mVideoLinkLen;

	VideoRedirectParser parser;

	private boolean mIsWatch;

	private VideoRenderManager mRenderManager;

	/**
	 * Guards onUpdatePlayProgress so a render completion fires once. onRenderPlaySucceed clears it
	 * 5 s after a new render start.
	 */
	private boolean mAriplayProgressOneShotFlag;

	public void setMcPhCourse(boolean mcPhCourse) {
		isMcPhCourse = mcPhCourse;
	}

	public boolean isLastPaused() {
		return isLastPaused;
	}

	public void setLastPaused(boolean lastPaused) {
		isLastPaused = lastPaused;
	}

	/**
	 * Called when the user accepts playing on the metered network that
	 * shouldPlayNextWithCheckState blocked. It resets the player and reloads the current rid from
	 * the first index.
	 */
	public void perform3GContinue() {

		reset(mMediaPlayer);
		doChannelSelectAction(mRid, 0, false, false);

	}

	/**
	 * Returns an empty map when no render manager exists, so callers can always take size().
	 */
	public Map<String, RenderInfo> getMirrorRenderInfo() {
		return mRenderManager != null ? mRenderManager.getRenders() : new HashMap<>();
	}

	public void onRenderClicked(RenderInfo info) {

		if (mRenderManager != null) {
			mRenderManager.onSwitchRender(info);
			// Restarts the current stream on the newly chosen device; nothing is sent if no source
			// has been resolved yet.
			if (!TextUtils.isEmpty(source)) mRenderManager.startPlay(source);
		}

	}

	/**
	 * Refreshes the favourites cache for the chosen baby from channel "1000". Errors are dropped,
	 * and nothing is sent without a baby id or a UI.
	 */
	public void reqeustVideoFavData() {

		final String bid = UserInfoManager.getInstance().getChosenBabyId();
		if (!TextUtils.isEmpty(bid) && getUi() != null) {
			getUi().getSubscriptions().add(ApiClient.getInstance().apiService().fetchVideoList(bid, "1000")
					.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onNext(Object o) {

							VideoDataSetsTemplate template = (VideoDataSetsTemplate) o;
							handleVideoDataSets(template);

						}

						public void handleVideoDataSets(VideoDataSetsTemplate template) {

							if (template != null) {
								// Replaces the whole cached favourites list for this baby, so
								// deletions on the server show up locally.
								FavoriteCache.getInstance().replaceAll(template.data, bid);
							}

						}
					}));
		}

	}

	public void requestVideoChannel() {

		if (getUi() != null) {
			getUi().getSubscriptions()
					.add(ApiClient.getInstance().apiService().fetchVideoChannels().subscribeOn(Schedulers.io())
							.unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onNext(Object o) {

							VideoChannelTemplate template = (VideoChannelTemplate) o;
							handleVideoChannels(template);

						}

						public void handleVideoChannels(VideoChannelTemplate template) {

							if (template != null) {
								// Copied into a new list because getCurrentChannel and
								// reCordUserWatchCount read it later.
								mVideoChannelData = new ArrayList<>(template.data);
								if (getUi() != null) {
									getUi().updateVideoChannelData(mVideoChannelData);
								}
							}

						}
					}));
		}

	}

	/**
	 * Registers this presenter for playlist callbacks and starts the background looper that runs
	 * ProgressHandler. It is called from prepareMediaPlayer, so mHandler is null before that.
	 */
	private void initJobThreadAndAddListener() {

		VideoPlayManager.getInstance().setOnReadyListener(this);
		mJobThread = new HandlerThread(JOB_THREAD_NAME);
		mJobThread.start();
		mHandler = new ProgressHandler(mJobThread.getLooper(), this);
	}

	@Override
	public void onReady(String chnName) {

		// A false result means the metered-network dialog was shown, and playback waits for
		// perform3GContinue.
		if (shouldPlayNextWithCheckState()) {
			if (!NetworkUtil.isNetworkAvailable()) {

				stopPlayWhileNoNetworkConnection(mMediaPlayer);

			}else {
				if (getUi() != null && !TextUtils.isEmpty(chnName) && TextUtils.isEmpty(mRid)) {
					// Only the text after the first newline is shown: "Songs\nKids" becomes
					// "Kids", and a name without a newline is shown whole. The title is updated
					// only when playing a channel, not a single rid.
					int index = chnName.indexOf("\n");
					String str = index != -1 ? chnName.substring(index + 1) : chnName;
					getUi().updateChannelName(str);
				}
				play();
			}
		}

	}

	/**
	 * Only a lost connection is acted on here; other playlist failures leave the player as it is.
	 */
	@Override
	public void onFail() {

		if (!NetworkUtil.isNetworkAvailable()) {

			stopPlayWhileNoNetworkConnection(mMediaPlayer);

		}

	}

	@Override
	public void onPlayListEmpty() {

		resetToInitialState();

	}

	@Override
	public void fetchFromServer(final String rid, final String channel) {

		requestVideoResource(rid, channel);

	}

	/**
	 * Logged-in users fetch with the chosen baby id, and an empty rid becomes null. Others use the
	 * anonymous endpoint. Successful data is appended to VideoPlayManager, which later triggers
	 * onReady.
	 */
	public void requestVideoResource(String rid, String channel) {

		if (UserInfoManager.getInstance().isLoggedIn()) {
			requestVideo(UserInfoManager.getInstance().getChosenBabyId(), TextUtils.isEmpty(rid) ? null : rid, channel);
		} else {
			requestVideoAnonymous(rid, channel);
		}

	}

	private void requestVideo(String bid, final String rid, String channel) {

		// Without a UI or a baby id the request is skipped entirely, and no failure callback is
		// raised.
		if (getUi() == null || TextUtils.isEmpty(bid)) {
			return;
		}

		getUi().getSubscriptions()
				.add(ApiClient.getInstance().apiService().fetchVideo(bid, rid, channel).subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

						// On failure of the one fixed rid, the video limit dialog is shown before
						// the generic network check in onFail.
						showLimitDialogIfRequestRestVideoFailed(rid);

						onFail();

					}

					@Override
					public void onNext(Object o) {

						VideoMetaDataTemplate template = (VideoMetaDataTemplate) o;
						handleVideoMetaData(template);

					}

					public void handleVideoMetaData(VideoMetaDataTemplate videoDataTemplate) {

						if (videoDataTemplate != null && videoDataTemplate.data != null) {
							VideoPlayManager.getInstance().addVideo(videoDataTemplate.data);
						}

					}
				}));

	}

	protected void showLimitDialogIfRequestRestVideoFailed(final String rid) {

		if ("b67e0d0aadb2400cbe1bba910f06b730".equals(rid) && getUi() != null) {
			getUi().onShowVideoLimitDialog();
		}

	}

	private void requestVideoAnonymous(final String rid, String channel) {

		if (getUi() == null) {
			return;
		}

		getUi().getSubscriptions()
				.add(ApiClient.getInstance().apiService().fetchAnonymousVideo(rid, channel).subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

						showLimitDialogIfRequestRestVideoFailed(rid);

						onFail();

					}

					@Override
					public void onNext(Object o) {

						VideoMetaDataTemplate template = (VideoMetaDataTemplate) o;
						handleVideoMetaData(template);

					}

					public void handleVideoMetaData(VideoMetaDataTemplate videoDataTemplate) {

						if (videoDataTemplate != null && videoDataTemplate.data != null) {
							VideoPlayManager.getInstance().addVideo(videoDataTemplate.data);
						}

					}
				}));

	}

	/**
	 * Only course playback keeps a resume record, keyed by mRid. It must be called after setRid so
	 * the right record is loaded.
	 */
	public void setPlayRecord() {
		if (isMcPhCourse) {
			playRecord = AppDatabaseManager.getInstance().getPlayRecord(mRid);
		}
	}

	/**
	 * Resets both retry counters because a link finally prepared. Playback itself starts from the
	 * MSG_READY_TO_PLAY path, which checks prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		setCurState(STATE_PREPARED);
		// 重置计数
		retryCount = 0;
		errorCounter = 0;
		prepared = true;

		startTimerRunnable();

		if (getUi() != null) {
			getUi().pausePlayOnChannelShow();
		}
	}

	private void startTimerRunnable() {

		// The one fixed resource id never starts the UI timer.
		if (mCurrentPlayItem != null && !"b67e0d0aadb2400cbe1bba910f06b730".equals(mCurrentPlayItem._id) && getUi() != null) {
			getUi().onStartTimer();
		}

	}

	/**
	 * Replays the last redirect result from scratch, reusing the resolved URI without parsing
	 * again.
	 */
	private void onDurationZero() {

		if (mLastRedirectResult != null) {
			proceedPlay(mLastRedirectResult);
		}

	}

	/**
	 * Always returns true, so MediaPlayer treats the error as handled and does not also call
	 * onCompletion. Codes of -1 come from redirect failures and malformed videos and trigger link
	 * fallback. Any other code retries the same source up to RETRY_MAX_TIME times.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		setCurState(STATE_ERROR);
		if (getUi() != null) {
			getUi().setControllerEnable(false);
		}
		resetProgress();
		reset(mp);

		// Worked example with 3 links: failures move the index 0→1→2→3, and only at 3 does the
		// error branch run. Three such exhausted items in a row, with a network present, stop
		// playback. Fewer than three skip to the next item.
		if (what == -1 || extra == -1) {
			// 播放失败兜底
			++mCurVideoLinkIndex;

			if (mCurVideoLinkIndex < mVideoLinkLen) {
				fetchVideoResAndPlay();
			} else {
				if (getUi() != null) {
					getUi().onPlayError();
				}
				if (getUi() != null) {
					getUi().showErrorAlertDialog();
				}
				if (NetworkUtil.isNetworkAvailable()) {
					++errorCounter;
					if (errorCounter>=RETRY_MAX_TIME){
						stopPlayWhileNoNetworkConnection(mp);
						SystemMsgService.showResource(R.string.rc_network_exception);
					}else {
						playNext(true);
					}
				} else {
					stopPlayWhileNoNetworkConnection(mp);
				}
			}
		} else {
			// 重试三次
			if (retryCount < RETRY_MAX_TIME) {
				if (!TextUtils.isEmpty(source)) {
					start(source, cookies);
					++retryCount;
				} else {
					retryCount = 0;
				}
			}
		}

		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		switch (what) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			if (getUi() != null) {
				getUi().hideLoadingProgress();
			}
			break;

		default:
			break;
		}

		// An extra value of 35 is treated like a malformed video and sent through the link
		// fallback.
		if (extra == 35) {
			handleMalFormedVideo();
		}

		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		setCurState(STATE_PLAYBACK_COMPLETED);

		// Completion before onPrepared, for example right after an error, is ignored.
		if (prepared) {
			AnalyticsTracker.getInstance().trackEvent("Watch");

			if (!NetworkUtil.isNetworkAvailable()) {
				stopPlayWhileNoNetworkConnection(mMediaPlayer);
			} else {
				// 播放完成
				if (mCurrentPlayItem != null && getUi() != null && !getUi().isFromPratise()) {
					Map<String, Object> params = new HashMap<>();
					params.put("ID", mCurrentPlayItem._id + " | " + mCurrentPlayItem.meta.ttl);
					params.put("Title", mCurrentPlayItem.meta.ttl);
					AnalyticsTracker.getInstance().trackEvent("Watch Play", params);
				}
				if (getUi() != null && (!getUi().isFromPratise() || getUi().isNotLesson())) {
					Map<String, Object> params2 = new HashMap<>();
					params2.put("ID", mRid);
					AnalyticsTracker.getInstance().trackEvent("Watch Complete", params2);
				}

				// 视频时间控制
				if (isVideoLimitReached() && getUi() != null && !getUi().isFromPratise()) {

					if (getUi() != null) {
						getUi().onShowVideoLimitDialog();
					}

				} else {

					// 保存播放进度
					sendProgressTrackerReport();
					// 清除消息，重新处理
					mHandler.removeCallbacksAndMessages(null);
					// The UI may take over completion by returning true; otherwise the player is
					// reset and playNext(false) honours singleLoop.
					if (getUi() != null && !getUi().onPlayComplete()) {
						reset(mMediaPlayer);
						playNext(false);
					}

				}
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// A paused screen does not trigger auto-start on a size change.
		if (!isLastPaused) {

			Message msg = mPlayHandler.obtainMessage(MSG_READY_TO_PLAY);
			msg.arg1 = width;
			msg.arg2 = height;
			msg.sendToTarget();

		}

	}

	/**
	 * Runs on mJobThread and holds the presenter weakly, so a queued message does not keep it
	 * alive. The seek-bar loop also persists the course position every second from this thread.
	 */
	private static class ProgressHandler extends Handler {

		private final WeakReference<VideoPresenter> presenterRef;

		public ProgressHandler(Looper looper, VideoPresenter controller) {
			super(looper);
			presenterRef = new WeakReference<>(controller);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			if (presenterRef.get() != null) {
				switch (msg.what) {
				case MSG_UPDATE_SEEK_BAR: {
					int pos = presenterRef.get().getPosition();
					// A non-zero position means frames are flowing, so the loading spinner is
					// hidden here as well as on MEDIA_INFO_VIDEO_RENDERING_START.
					if (pos != 0 && presenterRef.get().getUi() != null) {
						presenterRef.get().getUi().hideLoadingProgress();
					}
					int dur = presenterRef.get().getDuration();
					if (presenterRef.get().getUi() != null) {
						presenterRef.get().getUi().onProgressUpdate(pos, dur);
					}

					presenterRef.get().savePlayRecord(pos);

					// 每隔一秒循环刷新
					presenterRef.get().mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 1000L);
				}

					break;
				case MSG_AIRPLAY_UPDATE_SEEK_BAR:

					if (presenterRef.get().getUi() != null) {
						presenterRef.get().getUi().onProgressUpdate(msg.arg1, msg.arg2);
					}

					break;
				case MSG_GET_AIRPLAY_PLAY_BACK_INFO:

					if (presenterRef.get().mRenderManager != null) {
						presenterRef.get().mRenderManager.getPlayBackInfo();
					}

					presenterRef.get().mHandler.sendEmptyMessageDelayed(MSG_GET_AIRPLAY_PLAY_BACK_INFO, 1000);

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Main-thread half of the start sequence. It waits for prepared, then either re-pauses
	 * (returning from background) or starts, restores saved positions, and launches the progress
	 * loop.
	 */
	private static class PrepareHandler extends Handler {

		private final WeakReference<VideoPresenter> presenterRef;

		public PrepareHandler(VideoPresenter controller) {
			presenterRef = new WeakReference<>(controller);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			if (presenterRef.get() != null) {

				switch (msg.what) {
				case MSG_READY_TO_PLAY:

					// Size can be reported before onPrepared. Removing pending copies before
					// re-posting keeps a single 100 ms retry in the queue.
					if (!presenterRef.get().prepared) {
						presenterRef.get().mPlayHandler.removeMessages(MSG_READY_TO_PLAY);
						Message toPlayMsg = presenterRef.get().mPlayHandler.obtainMessage(MSG_READY_TO_PLAY);
						toPlayMsg.arg1 = msg.arg1;
						toPlayMsg.arg2 = msg.arg2;
						presenterRef.get().mPlayHandler.sendMessageDelayed(toPlayMsg, 100);
						return;
					}

					// A pending background-return pause is cancelled once the screen is no longer
					// in the paused state.
					if (presenterRef.get().mMediaPlayer != null && presenterRef.get().mJumpBackFromHome.get()
							&& !presenterRef.get().isLastPaused()) {
						presenterRef.get().mJumpBackFromHome.set(false);
					}

					if (presenterRef.get().mJumpBackFromHome.get()) {

						// 设置播放位置
						presenterRef.get().savePosWhilePause();

						if (presenterRef.get().getUi() != null) {
							presenterRef.get().getUi().onPlayPause();
						}

						VideoWatchTimer.getInstance().suspend();
						presenterRef.get().resetProgress();

					} else {

						presenterRef.get().playRightNow(presenterRef.get().mMediaPlayer);
						presenterRef.get().recordTrackerStart();

						// 恢复上次播放位置
						if (presenterRef.get().playRecord != null) {
							// The stored progress is a millisecond string. 125000 becomes 125
							// seconds for the toast, and a non-numeric value would throw
							// NumberFormatException here.
							int progress = Integer.parseInt(presenterRef.get().playRecord.getProgress());
							presenterRef.get().seekTo(progress);
							if (presenterRef.get().getUi() != null) {
								presenterRef.get().getUi().showToast("上次学习到" + DateUtils.formatDurationCompact(progress / 1000) + ",为您续播");
							}
							presenterRef.get().playRecord = null;
						}

						// A position saved on pause or render disconnect is applied after the
						// course record, so it wins when both exist.
						if (presenterRef.get().last_pos != -1) {
							presenterRef.get().seekTo((int) presenterRef.get().last_pos);
							presenterRef.get().last_pos = -1; // reset
						}

						presenterRef.get().mHandler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);

						int VideoWidth = msg.arg1;
						int VideoHeight = msg.arg2;
						if (presenterRef.get().getUi() != null) {
							presenterRef.get().getUi().onPrepareAdjustVideoSize(VideoWidth, VideoHeight);
							presenterRef.get().getUi().onPlayResume();
						}

					}

					if (presenterRef.get().getUi() != null) {
						presenterRef.get().getUi().showSurfaceCover(false);
					}

					if (presenterRef.get().getUi() != null) {
						presenterRef.get().getUi().setControllerEnable(true);
					}

					if (presenterRef.get().getUi() != null) {
						presenterRef.get().getUi().onPlayPrepared(0l);
					}
					break;

				default:
					break;
				}

			}

		}
	}

	/**
	 * Stops the player, logging any exception from a bad state. It leaves controls enabled so the
	 * user can retry, and tells the UI the network is gone.
	 */
	private void stopPlayWhileNoNetworkConnection(MediaPlayer mp) {

		try {
			mp.stop();
		} catch (Exception e) {
			CrashReporter.logException(e);
		}

		if (getUi() != null) {
			getUi().hideLoadingProgress();
			getUi().setControllerEnable(true);
		}

		if (getUi() != null) {
			getUi().onPlayPause();
			getUi().onNetworkUnavailable();
		}

	}

	private void setCurState(int state) {

		mCurState = state;

	}

	/**
	 * Marks END before releasing so reset never touches the released player.
	 */
	private void release(MediaPlayer mp) {

		setCurState(STATE_END);
		mp.release();

	}

	/**
	 * Only acts in IDLE, so callers must reset first; proceedPlay does. HTTP and HTTPS URIs get
	 * the extra headers from SystemUtils.createHeaders, and anything else is passed as a plain
	 * path.
	 */
	private void setDataSource(MediaPlayer mp, String path) throws IOException {

		if (mCurState == STATE_IDLE) {

			Uri uri = Uri.parse(path);
			if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {

				mp.setDataSource(AppContext.getContext(), uri, SystemUtils.createHeaders());

			} else {

				mp.setDataSource(path);
			}

			setCurState(STATE_INITIALIZED);
		}
	}

	/**
	 * STOPPED is allowed because MediaPlayer accepts prepareAsync after stop.
	 */
	private void prepareAsync(MediaPlayer mp) {

		if (mCurState == STATE_INITIALIZED || mCurState == STATE_STOPPED) {

			mp.prepareAsync();
		}
	}

	/**
	 * Reports false for PREPARING and ERROR, and whenever the player throws.
	 */
	private boolean isPlaying() {

		boolean isPlaying = false;
		if (mCurState == STATE_PREPARING || mCurState == STATE_ERROR) {

		} else {
			try {
				isPlaying = mMediaPlayer.isPlaying();

			} catch (Exception e) {
			}
		}

		return isPlaying;

	}

	/**
	 * Returns 0 in states where the duration is not yet known or the call would fail.
	 */
	private int getDuration() {

		int duration = 0;
		if (mCurState == STATE_IDLE || mCurState == STATE_PREPARING || mCurState == STATE_ERROR
				|| mCurState == STATE_INITIALIZED) {

		} else {
			try {
				duration = mMediaPlayer.getDuration();

			} catch (Exception e) {
			}
		}
		return duration;

	}

	private int getPosition() {

		int pos = 0;
		if (mCurState == STATE_ERROR || mCurState == STATE_PREPARING || mCurState == STATE_IDLE) {

		} else {
			try {
				pos = mMediaPlayer.getCurrentPosition();

			} catch (Exception e) {
			}
		}

		return pos;

	}

	/**
	 * Stops only from states where MediaPlayer allows it; other states are a no-op.
	 */
	private void stop() {

		if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_STOPPED
				|| mCurState == STATE_PAUSED || mCurState == STATE_PLAYBACK_COMPLETED) {

			mMediaPlayer.stop();
			setCurState(STATE_STOPPED);
		}

	}

	private void pause() {

		if (mCurState == STATE_STARTED || mCurState == STATE_PAUSED || mCurState == STATE_PLAYBACK_COMPLETED) {

			mMediaPlayer.pause();
			setCurState(STATE_PAUSED);
		}

	}

	/**
	 * Starting from an invalid underlying state throws IllegalStateException. That is routed to
	 * handleMalFormedVideo, so it falls back to the next link rather than crashing.
	 */
	public void playRightNow(MediaPlayer mp) {

		if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_PAUSED
				|| mCurState == STATE_PLAYBACK_COMPLETED) {

			try {
				mp.start();
			} catch (IllegalStateException e) {
				handleMalFormedVideo();
				return;
			}

			setCurState(STATE_STARTED);
		}
	}

	/**
	 * Silently ignores a seek outside a playable state or one that throws.
	 */
	private void strictSeekTo(int pos) {

		if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_PAUSED
				|| mCurState == STATE_PLAYBACK_COMPLETED) {

			try {
				mMediaPlayer.seekTo(pos);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Clears all pending job-thread work before quitting its looper. mHandler keeps pointing at
	 * that looper afterwards.
	 */
	private void quitJobThread() {

		mHandler.removeCallbacksAndMessages(null);
		try {
			if (mJobThread != null) {
				mJobThread.quit();
				mJobThread = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Acts as a toggle: while casting it stops the device and both render polling messages,
	 * otherwise it opens the device chooser.
	 */
	public void onClickMirrorRenderBtn() {

		if (mRenderManager != null && mRenderManager.isPlaying()) {
			mRenderManager.stopPlay();
			if (mHandler.hasMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO)) {
				mHandler.removeMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
			}
			if (mHandler.hasMessages(MSG_AIRPLAY_UPDATE_SEEK_BAR)) {
				mHandler.removeMessages(MSG_AIRPLAY_UPDATE_SEEK_BAR);
			}
		} else {
			if (getUi() != null) {
				getUi().showRenderChooser();
			}
		}

	}

	public boolean isRenderPlaying() {
		return mRenderManager == null ? false : mRenderManager.isPlaying();
	}

	public void setRid(String rid) {

		mRid = rid;

	}

	/**
	 * Setting the channel also recomputes mCurPlayMode, which doChannelSelectAction reads.
	 */
	public void setChannelId(String channelId) {

		mChannelId = channelId;
		changePlayMode(channelId);

	}

	/**
	 * Must run before any playback call. It creates the player, keeps the CPU awake during
	 * playback, wires every callback to this presenter and starts the job thread.
	 */
	public void prepareMediaPlayer() {

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setWakeMode(AppContext.getContext(), PowerManager.PARTIAL_WAKE_LOCK);

		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);

		initJobThreadAndAddListener();
	}

	/**
	 * Called when a surface is ready. A source saved on pause is resumed when the window has
	 * focus; it stays paused on a locked screen or if the user had paused. With no saved source,
	 * the last channel is reloaded when no rid is set, and the rid is played as a single resource
	 * when one is.
	 */
	public void setMediaPlayerDisplay(SurfaceHolder displayHolder, boolean hasFocus) {

		mMediaPlayer.setDisplay(displayHolder);

		if (shouldPlayNextWithCheckState()) {

			if (!TextUtils.isEmpty(last_source)) {

				if (hasFocus) {
					source = last_source;
					last_source = "";
					if (SystemUtils.isKeyguardLocked()) {

						pause();

					} else {
						if (!isLastPaused) {
							play();
						}
					}

				}

			} else {

				if (TextUtils.isEmpty(mRid)) {
					String cId = VideoPlayManager.getInstance().getLastChannelId();
					if (!TextUtils.isEmpty(cId)) {
						setChannelId(cId);
					}
				}

				doChannelSelectAction(mRid, 0, false, !TextUtils.isEmpty(mRid));

			}
		}

	}

	private void changePlayMode(String channelId) {

		if ("-1".equals(channelId)) {
			mCurPlayMode = PLAY_MODE_OFFLINE;
		} else if ("1000".equals(channelId)) {
			mCurPlayMode = PLAY_MODE_FAV;
		} else if ("-2".equals(channelId)) {
			mCurPlayMode = PLAY_MODE_RNT_PLAY;
		} else {
			mCurPlayMode = PLAY_MODE_ONLINE;
		}

	}

	/**
	 * The default channel skips the watch-time limit. Other channels stop when the limit is hit,
	 * and advance when the manager has no current item.
	 */
	private void play() {

		if (VideoPlayManager.getInstance().isDefaultChannel()) {

			mCurrentPlayItem = VideoPlayManager.getInstance().getCurrentVideo();
			start();

		} else {

			if (!onVideoLimitReachCheck()) {

				mCurrentPlayItem = VideoPlayManager.getInstance().getCurrentVideo();
				if (mCurrentPlayItem == null) {
					playNext();
				} else {
					start();
				}

			}

		}

	}

	/**
	 * Only the first resource's links are used, and they are tried in order starting from index 0.
	 * An item without links shows the removed-resource message.
	 */
	private void start() {

		if (getUi() != null) {
			getUi().updateTitleAndArtist(mCurrentPlayItem.meta.ttl, mCurrentPlayItem.meta.art);
		}

		updateFavIcon();

		// 初始化重试下标
		mCurVideoLinkIndex = 0;
		mVideoLinkLen = mCurrentPlayItem.res.get(0).links.length;

		if (mVideoLinkLen == 0) {

			onLinksEmpty();

		} else {

			if (mCurVideoLinkIndex < mVideoLinkLen) {
				fetchVideoResAndPlay();
			}

		}

	}

	/**
	 * Leaves the player reset with the cover shown and controls enabled, so the user can choose
	 * another item.
	 */
	private void onLinksEmpty() {

		SystemMsgService.show("资源已下架，暂时无法播放");
		seekTo(0);
		resetProgress();
		reset(mMediaPlayer);

		if (getUi() != null) {
			getUi().showSurfaceCover(true);
			getUi().hideLoadingProgress();
			getUi().setControllerEnable(true);
		}

	}

	private void fetchVideoResAndPlay() {

		if (mCurrentPlayItem == null) {
			return;
		}

		// Cookies belong to the resource, so every link of the same item is sent with the same
		// cookie string.
		source = mCurrentPlayItem.res.get(0).links[mCurVideoLinkIndex];
		cookies = mCurrentPlayItem.res.get(0).cookie;

		// An empty link at this index stops here and does not try the next link.
		if (TextUtils.isEmpty(source)) {

			if (getUi() != null) {
				getUi().setControllerEnable(true);
			}

			return;
		}

		start(source, cookies);

	}

	/**
	 * Each attempt starts with a fresh redirect parse; exceptions are logged, not rethrown.
	 */
	private void start(String url, String cookies) {

		long startLinkParseTimeStamp = System.currentTimeMillis();

		try {
			parseRedirectUrl(url, cookies);
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}

	public void updateFavIcon() {

		if (mCurrentPlayItem == null || getUi() == null) {
			return;
		}

		getUi().updateFavImg(mCurrentPlayItem._id);
	}

	/**
	 * Returns false and shows the dialog only when the app-wide override is off, the user
	 * preference is on (the default) and the network type equals 2.
	 */
	private boolean shouldPlayNextWithCheckState() {

		int networkType = NetworkUtil.getNetworkType(AppContext.getContext());
		boolean enable3GNotityDiaog = PrefsUtils.getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
		if (!MyApplication.VideoPlayNoneWifiEnable && enable3GNotityDiaog
				&& networkType == 2 && getUi() != null) {

			getUi().show3GNetStateDialog();

			return false;
		}
		return true;
	}

	/**
	 * User-facing next: the watch report is sent first, and pending ready messages are dropped so
	 * the old item cannot auto-start.
	 */
	public void playNext() {

		sendProgressTrackerReport();

		playNext(true);
		mPlayHandler.removeCallbacksAndMessages(null);
	}

	private void resetProgress() {

		if (mHandler.hasMessages(MSG_UPDATE_SEEK_BAR)) {
			mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
		}
	}

	/**
	 * reset is skipped once released. Any throw is logged and the state still becomes IDLE.
	 */
	private void reset(MediaPlayer mp) {

		// 已释放的播放器不再 reset
		if (mCurState != STATE_END) {
			setCurState(STATE_IDLE);

			try {
				mp.reset();
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
		}

	}

	/**
	 * Falls back to channel "0" with no rid when the playlist runs empty.
	 */
	private void resetToInitialState() {

		setRid(null);
		setChannelId("0");
		doChannelSelectAction(mRid, 0, false, false);

	}

	/**
	 * fromOutside is false only for natural completion, so singleLoop replays instead of
	 * advancing. The spinner is shown only while rendering locally (mode 0). The manager's
	 * playNext triggers onReady for the new item.
	 */
	public void playNext(boolean fromOutside) {

		if (VideoPlayManager.getInstance().getPlaylistSize() == 0) {

			SystemMsgService.showResource(R.string.no_available_resource);
			if (getUi() != null) {
				getUi().hideLoadingProgress();
			}

			return;
		}

		realUri = null;
		resetProgress();

		if (!fromOutside && singleLoop) {

			play();

		} else {

			if (mRenderManager != null && mRenderManager.getPlayingMode() == 0) {
				if (getUi() != null) {
					getUi().showLoadingProgress();
				}
			}

			reset(mMediaPlayer);

			VideoPlayManager.getInstance().playNext(mChannelId);

		}

	}

	/**
	 * Practise mode never counts as over the limit.
	 */
	private boolean isVideoLimitReached() {

		return VideoTimeControl.getInstance().isPractiseMode() ? false
				: VideoTimeControl.getInstance().isLimitReached();

	}

	/**
	 * 播放视频时间控制Check
	 *
	 * @return true 视频时间完毕，重置到默认频道.false 继续播放
	 */
	private boolean onVideoLimitReachCheck() {

		if (VideoTimeControl.getInstance().isPractiseMode()) {
			return false;
		}

		boolean limitReached = isVideoLimitReached();
		if (limitReached) {
			// if limit reached, set controller enable to false
			if (getUi() != null) {
				getUi().setControllerEnable(false);
			}
			// also reset to default channel
			VideoPlayManager.getInstance().resetToDefault();

			return true;
		}
		return false;

	}

	public void playPrev() {

		sendProgressTrackerReport();
		playPrev(true);
		mPlayHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stays on the first item and notifies the UI instead of wrapping around.
	 */
	private void playPrev(boolean fromOutside) {

		if (VideoPlayManager.getInstance().getPlaylistSize() == 0) {
			SystemMsgService.showResource(R.string.no_available_resource);
			if (getUi() != null) {
				getUi().hideLoadingProgress();
			}

			return;
		}

		if (!fromOutside && singleLoop) {

			play();
		} else {
			realUri = null;
			resetProgress();

			if (VideoPlayManager.getInstance().getCurrentIndex() == 0) {

				if (getUi() != null) {
					getUi().onAlreadySwitchToFirst();
				}

			} else {

				reset(mMediaPlayer);

				if (getUi() != null) {
					getUi().showLoadingProgress();
				}

				VideoPlayManager.getInstance().playPrevious();
			}

		}

	}

	/**
	 * Serialises a FavDataEntity of rid and bid as the JSON body shared by the favourite and
	 * unfavourite calls.
	 */
	private RequestBody generateBody(String rid, String bid) {
		FavDataEntity entity = new FavDataEntity(rid, bid);
		String json = JsonHelper.toJson(entity);
		RequestBody body = JsonRequestBodies.toJsonBody(json);
		return body;
	}

	/**
	 * Acts on the given id. The item is removed locally first, and the server result is
	 * ignored. In the favourites channel it also leaves the playlist.
	 */
	public void confirmUnFavThisVideo(String id) {

		FavoriteCache.getInstance().remove(id);
		if ("1000".equals(mChannelId)) {
			VideoPlayManager.getInstance().removeVideo(id);
		}

		updateFavIcon();

		String bid = UserInfoManager.getInstance().getChosenBabyId();

		if (getUi() != null) {
			getUi().getSubscriptions().add(ApiClient.getInstance().apiService()
					.unfavVideo((generateBody(id, bid))).subscribeOn(Schedulers.io())
					.unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onNext(Object o) {

							Void aVoid = (Void) o;
							handleResponse(aVoid);

						}

						public void handleResponse(Void aVoid) {
							// Intentionally Empty
						}
					}));
		}

	}

	/**
	 * Only works when an item is playing; the title combines the chosen baby's nickname with the
	 * video title.
	 */
	public void doShareThisVideo() {

		if (mCurrentPlayItem != null && getUi() != null) {
			Map<String, Object> params = new HashMap<>();
			params.put("ID", mCurrentPlayItem._id);
			params.put("Title", mCurrentPlayItem.meta.ttl);
			AnalyticsTracker.getInstance().trackEvent("Watch Share Dialog", params);

			String shareTitle = "我和" + UserInfoManager.getInstance().getChosenBabyNick() + "在「彩虹乐园」看了「" + mCurrentPlayItem.meta.ttl + "」短片！";
			getUi().doShareAction(mCurrentPlayItem.meta.img, shareTitle, mCurrentPlayItem.meta.art,
					mCurrentPlayItem._id);
		}
	}

	public void onPlayFromRender() {
	}

	/**
	 * Toggles play and pause on whichever target is active: the render device when casting,
	 * otherwise the local player.
	 */
	public void onPlay() {

		if (!isRenderPlaying()) {
			if (isPlaying()) {
				setPlayPause();
			} else {
				setPlayResume();
			}
		} else {
			mRenderManager.pauseOrStart();
		}

	}

	/**
	 * Pausing also suspends the watch timer and stops the once-a-second progress loop, so neither
	 * runs while paused.
	 */
	public void setPlayPause() {

		if (isPlaying()) {
			pause();
			if (getUi() != null) {
				getUi().onPlayPause();
			}
			// stop watch timer
			VideoWatchTimer.getInstance().suspend();
			// remove message
			resetProgress();
		}

	}

	/**
	 * Clears the paused flag so later surface or size events may auto-start. It restarts the watch
	 * timer and progress loop.
	 */
	public void setPlayResume() {
		isLastPaused = false;
		playRightNow(mMediaPlayer);

		if (getUi() != null) {
			getUi().onPlayResume();
			getUi().onStartTimer();
		}

		recordTrackerStart();

		mHandler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);

	}

	/**
	 * While casting, the seek goes to the device and polling pauses until onRenderPlaySeekSucceed
	 * restarts it. Locally, the watch timer restarts at the new point when playing.
	 */
	public void seekTo(int pos) {

		if (mRenderManager != null && mRenderManager.isPlaying()) {
			mRenderManager.seekToPos(pos);
			if (mHandler.hasMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO)) {
				mHandler.removeMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
			}
		} else {
			if (isPlaying()) {
				recordTrackerStart();
			}
			strictSeekTo(pos);
		}

	}

	/**
	 * Change repeat mode
	 */
	public void changeLoopStrategy() {

		// The button shows the loop state only for channel playback; with a rid set it always
		// shows off.
		singleLoop = !singleLoop;
		if (getUi() != null) {
			getUi().updateLoopBtn(TextUtils.isEmpty(mRid) ? singleLoop : false);
		}

		SystemMsgService.show(singleLoop ? "已切换到单曲循环模式" : "已切换到列表循环模式");
	}

	/**
	 * Go to channel list
	 */
	public void doChannelSelect() {

		if (getUi() != null) {
			getUi().gotoChannelSelect();
		}

	}

	/**
	 * Do search here
	 */
	public void doSearchAction() {

		if (getUi() != null) {
			getUi().onSearchAction();
		}
	}

	public void onDestroy() {

		VideoPlayManager.getInstance().removeFromCache();

	}

	public void resetMediaPlayerStatus() {

		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
	}

	/**
	 * The parser is cancelled first so a late redirect result cannot reach a released player.
	 * Listeners are detached before release, the playlist is cleared and casting is stopped.
	 */
	public void destroyMediaPlayer() {

		// cancel if any
		if (parser != null) {
			parser.cancel(true);
		}

		quitJobThread();

		if (mMediaPlayer != null) {

			mMediaPlayer.setOnInfoListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnErrorListener(null);
			mMediaPlayer.setOnVideoSizeChangedListener(null);

			release(mMediaPlayer);
		}
		VideoPlayManager.getInstance().clearAll();

		if (mRenderManager != null) {
			mRenderManager.stopPlay();
			mRenderManager.performExit();
			mRenderManager = null;
		}

	}

	/**
	 * The watch timer is tagged "Community" when playing a single rid and "Tools" when playing a
	 * channel.
	 */
	private void recordTrackerStart() {

		if (mCurrentPlayItem == null) {
			return;
		}

		if (!TextUtils.isEmpty(mRid)) {
			VideoWatchTimer.getInstance().start(mCurrentPlayItem.meta.ttl, "Community", mCurrentPlayItem._id);
		} else {
			VideoWatchTimer.getInstance().start(mCurrentPlayItem.meta.ttl, "Tools", mCurrentPlayItem._id);
		}
	}

	/**
	 * Adding a favourite happens at once, and the popup is only shown when a share app is
	 * installed. Removing goes through the UI's confirmation instead.
	 */
	public void clickFavThisVideo() {

		if (mCurrentPlayItem != null) {

			boolean isFav = FavoriteCache.getInstance().isFavorite(mCurrentPlayItem._id);

			if (!isFav) {

				if (AppInstallChecker.getInstance().isWeChatInstalled()
						|| AppInstallChecker.getInstance().isWeiboInstalled()) {
					if (getUi() != null) {
						getUi().showPop(mCurrentPlayItem);
					}
				}
				performFavVideo();

			} else if (getUi() != null) {

				getUi().onClickUnFavThisVideo(mCurrentPlayItem._id);

			}

		}

	}

    private void doViralShar() {
	    // On a share result whose extra is a SingleVideoData, posts the viral share 500 ms later
	    // on a Handler bound to the current thread's looper.
	    ShareManager.getInstance().setShareActionListener(new Callback() {
	        @Override
	        public void onResult(final Object shareObj) {
	            if (shareObj != null && shareObj instanceof ShareInfoTemplate) {
	                Object _extra = ((ShareInfoTemplate) shareObj).data.extra;
	                if (_extra instanceof SingleVideoData) {
	                    final SingleVideoData item = (SingleVideoData) _extra;
	                    new Handler().postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                            ShareFacade.shareViral(item.meta.ttl, item.meta.art, item.meta.img, item._id, 2, 2);
	                        }
	                    }, 500L);
                    }
                }
            }

            @Override
            public void onDone() {

            }
        });

	    // Success and failure both favourite the video, so the share outcome never blocks the
	    // favourite.
	    ShareManager.getInstance().setCallback(new ShareCallback() {
            @Override
            public void onShareSuccess() {
	            performFavVideo();
            }

            @Override
            public void onShareFailure() {
	            performFavVideo();
            }
        });
        if (getUi() != null) {
            ShareManager.getInstance().share(mCurrentPlayItem, 2, getUi().getThisFragmentManager());
        }
    }

	/**
	 * Adds to the local cache and updates the icon before the server call, whose result and errors
	 * are ignored. mCurrentPlayItem must be non-null here.
	 */
	private void performFavVideo() {

		FavoriteCache.getInstance().add(mCurrentPlayItem);
		updateFavIcon();

		if (getUi() != null) {
			getUi().onClickFavThisVideo();
			final String bid = UserInfoManager.getInstance().getChosenBabyId();

			getUi().getSubscriptions().add(ApiClient.getInstance().apiService()
					.addFavorite((generateBody(mCurrentPlayItem._id, bid))).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onNext(Object o) {

							Void aVoid = (Void) o;
							handleResponse(aVoid);

						}

						public void handleResponse(Void aVoid) {
							// Intentionally Empty
						}
					}));

		}
	}

	private void deletePlayRecord() {
		if (isMcPhCourse) {
			AppDatabaseManager.getInstance().deletePlayRecord(mRid);
		}
	}

	/**
	 * Writes on every progress tick from the job thread; zero positions are skipped so a fresh
	 * start never overwrites a saved point.
	 */
	private void savePlayRecord(int progress) {
		if (isMcPhCourse && progress > 0) {
			AppDatabaseManager.getInstance()
					.savePlayRecord(new CourseProgress(mRid, String.valueOf(progress)));
		}
	}

	/**
	 * Stops the watch timer for the current id, and adds the item to history only when
	 * setIsWatch(true) was called.
	 */
	public void sendProgressTrackerReport() {
		if (mCurrentPlayItem != null) {
			VideoWatchTimer.getInstance().stop(mCurrentPlayItem._id);

			if (mIsWatch) {
				MediaDao.saveVideoHistory(mCurrentPlayItem);
			}
		}
	}

	public void sendPractiseProgressReport(final String courseid, final String subtaskid) {
		final String bid = UserInfoManager.getInstance().getChosenBabyId();

		if (getUi() != null) {
			getUi().hideLoadingProgress();
			// Hiding before showing restarts the loading indicator for this request; success hides
			// it, and failure leaves it to onSubCourseReportFailed.
			getUi().showLoadingProgress();
			getUi().getSubscriptions().add(ApiClient.getInstance().apiService()
					.postUnitProgress(generateRequestBody(bid, courseid, subtaskid, null)).subscribeOn(Schedulers.io())
					.unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

							if (getUi() != null) {
								getUi().onSubCourseReportFailed();
							}

						}

						@Override
						public void onNext(Object o) {

							UnitDataTemplate template = (UnitDataTemplate) o;
							handleUnitData(template);

						}

						public void handleUnitData(UnitDataTemplate template) {

							if (getUi() != null && template != null) {
								getUi().hideLoadingProgress();
								getUi().onSubCourseReportSucceed(template, subtaskid);
							}

						}
					}));

		}

	}

	private RequestBody generateRequestBody(String bid, String courseid, String subtaskid, ArrayList<CourseProgressTemplate.SpeakModel> speakurls) {
		CourseProgressTemplate template = new CourseProgressTemplate();
		template.bid = bid;
		template.courseid = courseid;
		template.subtaskid = subtaskid;
		template.speakurl = speakurls;
		String json = JsonHelper.toJson(template);
		RequestBody body = JsonRequestBodies.toJsonBody(json);
		return body;
	}

	/**
	 * @param index
	 *            0-indexed
	 */
	public void doChannelSelectAction(String rid, int index, boolean expand, boolean singlRes) {

		doChannelSelectAction(rid, index, expand, singlRes, false);

	}

	/**
	 * Clears any saved pause point, then adjusts loop mode per play mode. A given rid means
	 * single-resource playback, which loops, unless lockSingleLoop keeps the current setting.
	 * Online mode also drops queued progress work, shows loading and stops the player. The manager
	 * then loads the channel and calls back onReady or fetchFromServer.
	 */
	public void doChannelSelectAction(String rid, int index, boolean expand, boolean singlRes, boolean lockSingleLoop) {

		resetRecord();

		switch (mCurPlayMode) {
		case PLAY_MODE_ONLINE:

			if (!lockSingleLoop) {

				if (!TextUtils.isEmpty(rid)) {
					singleLoop = true;
				} else {
					singleLoop = false;
				}

			}

			// 重置
			mHandler.removeCallbacksAndMessages(null);

			if (getUi() != null) {
				getUi().showLoadingProgress();
			}

			stop();

			break;
		case PLAY_MODE_RNT_PLAY:

			if (!lockSingleLoop) {
				singleLoop = false;
			}

			break;

		case PLAY_MODE_FAV:

			if (!lockSingleLoop) {
				singleLoop = false;
			}

			CHANNEL_SELECTION_STATE.set(false);

			break;

		case PLAY_MODE_OFFLINE:
			break;
		default:
			break;

		}

		VideoPlayManager.getInstance().loadChannel(rid, mChannelId, expand, index, singlRes);

		if (getUi() != null) {
			getUi().updateLoopBtn(!TextUtils.isEmpty(rid) ? false : singleLoop);
		}

	}

	/**
	 * Cancels the previous parser so a slower, older redirect cannot start the wrong link. The
	 * parser receives the link index and count, and reports back through onRedirectUrlSucceed or
	 * onRedirectUrlFailed.
	 */
	private void parseRedirectUrl(String url, String cookies) throws NetworkErrorException, IOException {

		Assert.assertNotNull(url);
		if (parser != null) {
			parser.cancel(true);
		}

		parser = new VideoRedirectParser(this, mCurVideoLinkIndex, mVideoLinkLen);
		parser.execute(url, cookies);

	}

	/**
	 * Called when leaving the screen: saves source and position, pauses, marks the return path and
	 * clears prepared. The next ready message then re-pauses instead of playing, and
	 * setMediaPlayerDisplay resumes from last_source.
	 */
	public void savePosWhilePause() {

		if (mMediaPlayer != null) {

			resetProgress();

			long pos = -1;
			try {
				pos = getPosition();
			} catch (Exception e) {
			}

			last_source = source;
			last_pos = pos;

			try {
				setPlayPause();
			} catch (Exception e) {
			}

			mJumpBackFromHome.set(true);
			prepared = false;

		}

	}

	private void resetRecord() {

		last_source = "";
		last_pos = -1;

	}

	public boolean isInPlaybackState() {

		return mMediaPlayer != null && isPlaying();

	}

	/**
	 * Playlist state is saved by VideoPlayManager alongside these four fields.
	 */
	public void onSaveInstanceState(Bundle outState) {

		outState.putLong(KEY_LAS_POS, last_pos);
		outState.putInt(KEY_PLAY_MODE, mCurPlayMode);
		outState.putString(KEY_LAST_SOURCE, last_source);
		outState.putBoolean(KEY_LAST_PAUSED, isLastPaused);

		VideoPlayManager.getInstance().saveState(outState);

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

		last_pos = savedInstanceState.getLong(KEY_LAS_POS, 0);
		mCurPlayMode = savedInstanceState.getInt(KEY_PLAY_MODE, 0);
		last_source = savedInstanceState.getString(KEY_LAST_SOURCE, "");
		isLastPaused = savedInstanceState.getBoolean(KEY_LAST_PAUSED, false);

		VideoPlayManager.getInstance().restoreState(savedInstanceState);

	}

	/**
	 * -1 as what sends this through the link-fallback branch of onError; nothing happens before a
	 * source is set.
	 */
	public void handleMalFormedVideo() {

		if (!TextUtils.isEmpty(source)) {
			onError(mMediaPlayer, -1, MediaPlayer.MEDIA_ERROR_MALFORMED);
		}

	}

	public boolean isMediaPlayerReleased() {
		return mCurState == STATE_END;
	}

	/**
	 * Restarts local progress polling only when not casting.
	 */
	public void resumeUpdateProgress() {

		if (mHandler != null && (mRenderManager == null || !mRenderManager.isPlaying())) {
			Message msg = mHandler.obtainMessage(MSG_UPDATE_SEEK_BAR);
			msg.sendToTarget();
		}
	}

	public void pauseUpdateProgress() {
		resetProgress();
	}

	public boolean isCurrentItemFavored() {

		return mCurrentPlayItem != null ? FavoriteCache.getInstance().isFavorite(mCurrentPlayItem._id) : false;

	}

	@Override
	public void onRedirectUrlSucceed(VideoRedirectParser.RedirectResult result) {

		// Example with 3 links: success at index 0 clears the first-link counter, and success at
		// index 2 (length minus 1) clears the all-links counter.
		if (mCurVideoLinkIndex == 0) {
			VideoFailReportHelper.getInstance().resetFirstFailCounter();
		}

		if (mCurVideoLinkIndex >= (mVideoLinkLen - 1)) {
			VideoFailReportHelper.getInstance().resetAllFailCounter();
		}

		proceedPlay(result);

	}

	/**
	 * Resets the player before each new source because setDataSource only acts in IDLE. When a
	 * render mode other than 0 is active the URI goes to the device and the local player stays
	 * idle. Any failure re-enables the controls.
	 */
	private void proceedPlay(VideoRedirectParser.RedirectResult result) {

		try {

			mLastRedirectResult = result;
			Assert.assertNotNull(result);
			Assert.assertNotNull(mMediaPlayer);

			reset(mMediaPlayer);
			resetProgress();
			prepared = false;

			if (mRenderManager != null && mRenderManager.getPlayingMode() != 0) {

				mRenderManager.startPlay(result.uri);

			} else {

				setDataSource(mMediaPlayer, result.uri);
				realUri = result != null ? result.uri : "";
				prepareAsync(mMediaPlayer);

			}
		} catch (Exception e) {
			if (getUi() != null) {
				getUi().setControllerEnable(true);
			}
		}

	}

	/**
	 * A failure on the first link and on the last link are counted and reported separately, with
	 * both when there is one link. The error is then routed into onError as -1, -1 to try the next
	 * link.
	 */
	@Override
	public void onRedirectUrlFailed(VideoRedirectParser.RedirectResult result) {

		// first link fail to parse
		if (mCurVideoLinkIndex == 0) {

			VideoFailReportHelper.getInstance()
					.increaseFirstFailCounter(mCurrentPlayItem != null ? mCurrentPlayItem._id : null);
			VideoFailReportHelper.getInstance().reportPreferedLinkRedirectFail(result.uri, result.rspCode);
		}

		// last link fail to parse
		if (mCurVideoLinkIndex >= (mVideoLinkLen - 1)) {
			VideoFailReportHelper.getInstance()
					.increaseAllFailCounter(mCurrentPlayItem != null ? mCurrentPlayItem._id : null);
			VideoFailReportHelper.getInstance().reportFallBackLinkRedirectFail(
					mCurrentPlayItem != null ? mCurrentPlayItem._id : null, result.rspCode);
		}

		onError(mMediaPlayer, -1, -1);

	}

	public void stopGettingRenderPlayingProgress() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
		}
	}

	public void setIsWatch(boolean isWatch) {
		mIsWatch = isWatch;
	}

	public void playResetLink() {
		VideoPlayManager.getInstance().resetToDefault();
	}

	/**
	 * Must be called before mirror features work; every render method checks for a null manager.
	 */
	public void initRenderManager() {
		mRenderManager = new VideoRenderManager();
		mRenderManager.setIRenderPlayBackListener(this);
		mRenderManager.init();
	}

	/**
	 * The one-shot completion flag is cleared 5 s later, so early progress reports from a new cast
	 * cannot end it at once. Device polling then starts.
	 */
	@Override
	public void onRenderPlaySucceed() {

		if (getUi() != null) {
			getUi().onPlayResumeOnUi();
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAriplayProgressOneShotFlag = false;
			}
		}, 5000);

		mHandler.sendEmptyMessage(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
	}

	@Override
	public void onRenderPlayFailed() {

	}

	@Override
	public void onRenderPlayStart() {
		if (getUi() != null) {
			getUi().onRenderPlayStart();
		}
	}

	@Override
	public void onRenderPlayConnected() {
		if (getUi() != null) {
			getUi().onRenderPlayConntected();
		}
	}

	@Override
	public void onRenderPlayDisConnected() {
		// Hands the last cast position to the local player's next prepare. If the completion check
		// just set mRenderPos to -1, this leaves the no-seek marker.
		last_pos = mRenderPos;
		prepared = false;
		if (getUi() != null) {
			getUi().onRenderPlayDisConntected();
		}
	}

	@Override
	public void onRenderPlayStop() {
		if (getUi() != null) {
			getUi().onRenderPlayStop();
		}
	}

	@Override
	public void onRenderPlaySeekSucceed() {
		// remove any update seekbar from local player
		if (mHandler.hasMessages(MSG_UPDATE_SEEK_BAR)) {
			mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
		}
	}

	@Override
	public void onUpdateMirrorIcon() {
		if (getUi() != null) {
			Map<String, RenderInfo> renders = getMirrorRenderInfo();
			getUi().onUpdateRenderIcon(renders.size() > 0, renders.size() > 0 ? true : false);
		}
	}

	/**
	 * Only acts while a render mode is active. Local seek updates are cancelled so the two loops
	 * don't fight, and the device position goes to the UI through the job thread. A detected end
	 * either posts practise progress (when either course id is present) or advances to the next
	 * item.
	 */
	@Override
	public void onUpdatePlayProgress(int postion, int duration) {

		if (mRenderManager != null && mRenderManager.getPlayingMode() != 0) {

			// clear all seekbar update message
			if (mHandler.hasMessages(MSG_UPDATE_SEEK_BAR)) {
				mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
			}

			Message msg = mHandler.obtainMessage(MSG_AIRPLAY_UPDATE_SEEK_BAR);
			msg.arg1 = postion;
			msg.arg2 = duration;
			msg.sendToTarget();

			if (isRenderPlaying() && isRenderComplete(postion, duration) && !mAriplayProgressOneShotFlag) {

				stopGettingRenderPlayingProgress();

				if (getUi() != null && getUi().isFromPratise()) {
					String[] ids = getUi().getCourseIds();
					if (ids != null && (!TextUtils.isEmpty(ids[0]) || !TextUtils.isEmpty(ids[1]))) {
						sendPractiseProgressReport(ids[0], ids[1]);
					}

				} else {

					SystemMsgService.showResource(R.string.render_switch_to_next);
					playNext();
				}

				mAriplayProgressOneShotFlag = true;
			}

		}

	}

	@Override
	public void onRenderPauseOrStart(boolean isPause) {

		if (isPause) {
			if (getUi() != null) {
				getUi().onPlayPauseOnUi();
			}
		} else {
			if (getUi() != null) {
				getUi().onPlayResumeOnUi();
			}
		}

	}

	/**
	 * Mode 1 also needs a non-zero duration, because a 0/0 report would otherwise count as
	 * finished. Mode 3 uses the reset-to-zero check, and every other mode uses the stuck-position
	 * check.
	 */
	private boolean isRenderComplete(int pos, int duration) {

		int mode = mRenderManager.getPlayingMode();
		boolean complete;

		switch (mode) {
		case 1:
			complete = isAirplayComplete(pos, duration) && duration != 0;
			break;
		case 3:
			complete = isIqiyiDlnaComplete(pos, duration);
			break;
		default:
			complete = isAirplayComplete(pos, duration);
			break;
		}

		return complete;
	}

	private int mRenderPos;
	private int mRenderDur;

	/**
	 * A finish is seen when a 0/0 report follows one within 5 s of the end. Example: 57000/60000
	 * and then 0/0 completes, while 50000/60000 and then 0/0 does not.
	 */
	private boolean isIqiyiDlnaComplete(int pos, int duration) {

		boolean complete;

		if (pos == 0 && duration == 0 && mRenderPos > 0 && mRenderPos > (mRenderDur - 5000)) {
			complete = true;
			// clear
			mRenderPos = 0;
			mRenderDur = 0;
		} else {
			complete = false;
			mRenderPos = pos;
			mRenderDur = duration;
		}

		return complete;

	}

	int mAirPlayPosRemainsIdle = 0;

	/**
	 * Ends when the position reaches the duration, or when it sits within the last second for more
	 * than four repeats. Example: 59500 of 60000 reported once and then five more times identical
	 * completes on the fifth repeat. Setting mRenderPos to -1 makes the next report count as
	 * movement.
	 */
	private boolean isAirplayComplete(int pos, int duration) {

		boolean complete;
		if (pos == mRenderPos) {
			// keep idle
			++mAirPlayPosRemainsIdle;
		} else {
			mAirPlayPosRemainsIdle = 0;
			mRenderPos = pos;
		}

		if (pos >= duration) {
			complete = true;
			// Clear
			mRenderPos = -1;
			mAirPlayPosRemainsIdle = 0;
		} else if (pos >= (duration - 1000) && mAirPlayPosRemainsIdle > 4) {
			complete = true;
			// Clear
			mRenderPos = -1;
			mAirPlayPosRemainsIdle = 0;
		} else {
			complete = false;
		}

		return complete;

	}

	/**
	 * Deletes the course resume record and counts the watch only for extended channels whose id is
	 * not one of the special ones.
	 */
	public void onComplete() {

		deletePlayRecord();

		VideoChannelTemplate.DataPart part = getCurrentChannel();
		if (part != null && part.extend) {
			if (shouldRecordAccordingToChannelId(part.channel)) {
				reCordUserWatchCount(part);
			}
		}
	}

	private boolean shouldRecordAccordingToChannelId(String chnn) {

		return !"1000".equals(chnn) && !"-1".equals(chnn)
				&& !"-2".equals(chnn)
				&& !"0".equals(chnn);

	}

	private void reCordUserWatchCount(VideoChannelTemplate.DataPart part) {

		if (CollectionUtils.isEmpty(mVideoChannelData) || mCurrentPlayItem == null || part == null
				|| getUi() == null) {
			return;
		}

		String bid = UserInfoManager.getInstance().getChosenBabyId();
		String chnId = part.channel;
		// The day key is local midnight in seconds, so all watches on one day share a row per baby
		// and channel.
		String sameDayTimeStamp = String.valueOf(new DateTime().withTimeAtStartOfDay().getMillis() / 1000l);

		VideoFavDataBaseHelper helper = VideoFavDataBaseHelper.getDatabaseHelper(getUi().getContext());

		String newCount = String.valueOf(helper.selectCountByBidAndChannelIDAndTS(bid, chnId, sameDayTimeStamp));
		// Passes the value returned by selectCountByBidAndChannelIDAndTS back to updateData under
		// the same baby, channel and day.
		helper.updateData(bid, chnId, newCount, sameDayTimeStamp);

	}

	/**
	 * Matches the current item's channel against the last fetched channel list; it returns null
	 * before requestVideoChannel has delivered data.
	 */
	public VideoChannelTemplate.DataPart getCurrentChannel() {

		if (CollectionUtils.isEmpty(mVideoChannelData) || mCurrentPlayItem == null) {
			return null;
		}

		for (VideoChannelTemplate.DataPart part : mVideoChannelData) {
			if (part.channel.equals(mCurrentPlayItem.channel)) {
				return part;
			}
		}

		return null;
	}

	/**
	 * Sends lesson progress for the ticket's lesson and the given subtask; the result comes back
	 * through onSendProgressSuccess or onSendProgressFail.
	 */
	public void sendMcPcProgress(McPcSubTaskTicket ticket, String pid) {

		ProgressTemplete templete = new ProgressTemplete();
		templete.bid = UserInfoManager.getInstance().getChosenBabyId();
		templete.lid = ticket.lesson._id;
		templete.subtaskid = pid;
		SendLessonProgressManager progressManager = new SendLessonProgressManager();
		progressManager.setCallBack(this);
		progressManager.sendProgress(templete);

	}

	@Override
	public void onSendProgressSuccess(LessonProgressTemplate template) {
		if (getUi() != null) {
			getUi().onSendProgressSuccess(template);
		}
	}

	@Override
	public void onSendProgressFail() {
		if (getUi() != null) {
			getUi().onSendProgressFail();
		}
	}

	/**
	 * Goes through seekTo, so while casting it restarts the device from zero.
	 */
	public void actionPlayFromStart() {
		seekTo(0);
	}
}
