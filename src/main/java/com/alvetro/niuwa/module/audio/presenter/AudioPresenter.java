/*
 * Runs the home audio player. It binds to the media-player service through MediaPlayerServiceProxy
 * and feeds it tracks chosen by the AudioPlayManager singleton. It also pushes playback,
 * favourite, download and lyric state onto an AudioView. Control comes in through callbacks for
 * player events, playlist readiness, service connection and download broadcasts, and most of them
 * end in play(), playNext() or a view update. mCurrentPlayItem is the shared state most methods
 * read, and only play() assigns it. Progress ticks, progress resets and lyric loading run as
 * messages on a private HandlerThread. The expected order is: construct,
 * registerMediaPlayService(), then unRegisterService() and unRegisterAll() to drop the receivers,
 * the service and the thread.
 */
package com.alvetro.niuwa.module.audio.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.Callback;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.common.widget.lyric.LrcRow;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.cache.AudioCache;
import com.alvetro.niuwa.logic.cache.DownloadCache;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.share2.ShareManager;
import com.alvetro.niuwa.logic.share.callback2.ShareCallback;
import com.alvetro.niuwa.logic.share.lock.DownloadLockManager;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataTemplate;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.playback.AudioPlayManager;
import com.alvetro.niuwa.logic.playback.PlaybackListener;
import com.alvetro.niuwa.logic.playtime.AudioListenTimer;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.audio.DefaultLrcParser;
import com.alvetro.niuwa.module.audio.DefaultTxtLrcParser;
import com.alvetro.niuwa.module.audio.MediaPlayerService;
import com.alvetro.niuwa.module.audio.MediaPlayerServiceProxy;
import com.alvetro.niuwa.module.audio.PlayBackReceiver;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 首页音频模块的主要逻辑控制类 需要做到与View层分离
 */
public class AudioPresenter implements PlaybackListener, MediaPlayerServiceProxy.ServiceConnectionListener,
        PlayBackReceiver.PlayBackInterface, DownloadReceiver.DownloadTaskListener {
    /**
     * Bundle key for mCurPlayMode. onSaveInstanceState writes it and onRestoreInstanceState reads
     * it back.
     */
    private static final String KEY_PLAY_MODE = "KEY_PLAY_MODE";
    private static final String TAG = AudioPresenter.class.getSimpleName();
    // 1. 在线
    private static final int PLAY_MODE_ONLINE = 1;
    // 2. 收藏
    private static final int PLAY_MODE_FAV = 2;
    // 3. 离线
    private static final int PLAY_MODE_OFFLINE = 3;
    // 4. 个人播放列表
    private static final int PLAY_MODE_RNT_PLAYLIST = 4;
    /**
     * Limit used by tryPlayOnline for tracks with no online link. With 3, the first two such
     * failures skip to the next track and the third pauses playback and shows the network message.
     */
    private static final int RETRY_MAX_TIME = 3;
    /**
     * Fallback color handed to the channel-select and search screens when nothing is playing yet.
     */
    private static final String DEFAULT_BG_COLOR = "#FF2FCA89";
    /**
     * isLrcFile compares the lyric URL's extension with these, ignoring case. "lrc" gives lyric
     * mode 1 in play(), and any other non-empty lyric URL gives mode 2.
     */
    private static final String LRC_SUFFIX = "lrc";
    private static final String TXT_SUFFIX = "txt";
    private static final String JOB_THREAD_NAME = "JOB_THREAD";
    /**
     * Message codes handled by MessageHandler on the job thread. MSG_UPDATE_PROGRESS re-posts
     * itself every second until something removes it.
     */
    private static final int MSG_UPDATE_PROGRESS = 0x1000;
    private static final int MSG_RESET_PROGRESS = 0x1001;
    private static final int MSG_LOAD_LYRIC = 0x1002;
    // 频道显示页面静态的状态 防止reload操作
    public static AtomicBoolean CHANNEL_SELECTION_STATE = new AtomicBoolean(false);
    private Context mContext;
    private AudioView mAudioView;
    /**
     * Bound to mJobThread's looper, so progress polling and lyric loading run off the main thread.
     */
    private MessageHandler mHandler;
    private HandlerThread mJobThread;
    private PowerManager mPowerManager;
    /**
     * Assigned only by acquirePowerLock. releasePowerLock tolerates it being null.
     */
    private PowerManager.WakeLock mWakeLock;
    private MediaPlayerServiceProxy mProxy;
    // 当前播放模式
    private int mCurPlayMode = PLAY_MODE_ONLINE;
    //标记频道
    private String mChannel;
    /**
     * A non-empty value marks single-track playback. In online mode it turns on singleLoop, it
     * stops onReady from renaming the channel, and it tags listen time as "Community" rather than
     * "Tool".
     */
    private String mRid;
    /**
     * Incremented once per onPrepared and reported as "Count" by sendPlayerExit.
     */
    private int mPlayCount;
    // 单曲循环
    private boolean singleLoop = false;
    /**
     * The track play() last picked from AudioPlayManager. Favourite, download, lyric and analytics
     * actions all act on it.
     */
    private SingleAudioData mCurrentPlayItem;
    /**
     * Read only to show the following track's cover next to the current one.
     */
    private SingleAudioData mNextPlayItem;
    private PlayBackReceiver mPlayBackReceiver;
    private DownloadReceiver mDownloadReceiver;

    // 标记是否第一次播放,区别于onPrepared的自动播放
    private boolean mIsFirstPlay = false;
    /**
     * Counts tracks that had no online link in tryPlayOnline, and is compared against
     * RETRY_MAX_TIME.
     */
    private int errorCounter = 0;

    /**
     * Starts the job thread before creating the handler, because the handler needs the thread's
     * looper. Registers the download and playback broadcast receivers on the given context;
     * unRegisterAll and unRegisterService must unregister them later. No network or service work
     * happens here.
     */
    public AudioPresenter(Context context, AudioView view) {
        mContext = context;
        mJobThread = new HandlerThread(JOB_THREAD_NAME);
        mJobThread.start();
        mHandler = new MessageHandler(mJobThread.getLooper(), this);
        initDownloadReceiver();
        mPlayBackReceiver = new PlayBackReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MediaPlayerService.ACTION_NAME);
        mContext.registerReceiver(mPlayBackReceiver, filter);
        mAudioView = view;
    }

    /**
     * Clears the progress display first, then delegates recovery to onErrorLogic, whose result is
     * always false.
     */
    @Override
    public boolean onError(String url, int what, int extra) {
        // 播放出错的场合 跳转到下一首
        resetProgress();
        return onErrorLogic(url);
    }

    /**
     * Once the data source is prepared, starts playback, sends the duration to the view, starts
     * the one-second progress loop and the listen timer, and counts the play.
     */
    @Override
    public void onPrepared() {
        if (mAudioView != null) {
            mAudioView.dismissLoadingProgress();
        }
        mProxy.playRightNow();
        mAudioView.onPlayResume();
        if (mAudioView != null) {
            mAudioView.enableButtons(true);
        }
        mAudioView.onPlayPrepared(mProxy.getDuration());
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        recordTrackerStart();
        if (mAudioView != null) {
            mAudioView.pausePlayOnChannelShow();
        }
        mPlayCount++;
    }

    /**
     * Credits the finished track's listen time. Then, unless the view handles completion itself,
     * advances in non-forced mode so singleLoop can replay the track.
     */
    @Override
    public void onComplete() {
        mAudioView.onPlayPause();
        sendProgressTrackerReport();
        // 播放完成
        if (null != mCurrentPlayItem && null != mAudioView && !mAudioView.isFromPractise()) {
            Map<String, Object> map = new HashMap<>();
            map.put("ID", mCurrentPlayItem._id);
            map.put("Title", mCurrentPlayItem.meta.ttl);
            AnalyticsTracker.getInstance().trackEvent("Listen Play", map);
            if (mAudioView.isFromRoadMap()) {
                map.clear();
                map.put("Channel", mChannel);
                map.put("Name", mCurrentPlayItem.meta.ttl);
                AnalyticsTracker.getInstance().trackEvent("Song Complete", map);
            }
        }
        // 播放页做判断，不处理自动播放的逻辑
        if (!mAudioView.onPlayComplete()) {
            playNext(false);
        }
    }

    /**
     * Invoked once AudioPlayManager has a track ready (this presenter registers itself in
     * onServiceConnected). The title is shown as the channel name only for channel playback, that
     * is, when mRid is empty. Playback starts only if the network gates in
     * shouldPlayNextWithCheckState allow it.
     */
    @Override
    public void onReady(String rtl) {
        // 已经准备好了 开始播放
        if (null != mAudioView && !TextUtils.isEmpty(rtl) && TextUtils.isEmpty(mRid)) {
            mAudioView.updateChannelName(rtl);
        }
        if (shouldPlayNextWithCheckState()) {
            play();
        }
    }

    /**
     * Shared error handler for the audio request subscribers. Besides the toast, it re-enables the
     * buttons that playNext disables while a track loads.
     */
    @Override
    public void onFail() {
        SystemMsgService.show("网络不给力，请稍后再试");
        if (mAudioView != null) {
            mAudioView.enableButtons(true);
        }
    }

    /**
     * An empty playlist falls back to channel "0" in online mode, starting at position 0.
     */
    @Override
    public void onPlayListEmpty() {
        resetToInitialState();
    }

    /**
     * AudioPlayManager calls this when it needs data from the server. requestAudioResource picks
     * one of four requests based on login state and rid.
     */
    @Override
    public void fetchFromServer(String rid, String channel) {
        requestAudioResource(rid, channel);
    }

    /**
     * Fallback for a failed local file. Example: a missing link on the first two calls skips to
     * the next track; on the third call errorCounter reaches 3, playback pauses and the network
     * message is shown. This assumes data.res holds at least one entry.
     */
    private void tryPlayOnline(SingleAudioData data) {
        // 尝试在线播放
        // 如果在线资源都没有配置
        if (null == data || TextUtils.isEmpty(data.res.get(0).link)) {
            errorCounter++;
            if (errorCounter >= RETRY_MAX_TIME) {
                //连续错误3次,弹出没无网络的提示语,并将暂停播放
                pausePlay();
                SystemMsgService.showResource(R.string.rc_network_exception);
            } else {
                playNext();
            }
            return;
        }
        // Records the current item with the crash reporter before handing the online link to the
        // player.
        CrashReporter.logMessage(Log.DEBUG, TAG, mCurrentPlayItem.toString());
        CrashReporter.setString("NPE_AUDIO_ITEM", mCurrentPlayItem.toString());
        play(data.res.get(0).link, data.meta.ttl, data.meta.art);
    }

    //@return true:可进行请求播放,false:不可请求播放
    private boolean onErrorLogic(String url) {
        // Resets the listen timer first so the failed track is not credited with listening time.
        AudioListenTimer.getInstance().reset();
        if ("INVALID_LOCAL".equals(url) || (!TextUtils.isEmpty(url) && !url.startsWith("http"))) {
            //判断是否是在播放缓存文件
            //本地播放文件不存在,切换在线模式
            if (mCurPlayMode == PLAY_MODE_OFFLINE) {
                DownloadCache.getInstance().updateStatus(mCurrentPlayItem._id, 4);
            }
            tryPlayOnline(mCurrentPlayItem);
        } else {
            //离线模式下,从播放列表中移除当前曲目
            if (mCurPlayMode == PLAY_MODE_OFFLINE && mCurrentPlayItem != null) {
                AudioPlayManager.getInstance().removeAudio(mCurrentPlayItem._id);
            }
            //在线资源,判断网络,切换下首
            if (!NetworkUtil.isNetworkAvailable() && mCurPlayMode != PLAY_MODE_OFFLINE) {
                mProxy.stop();
                if (mAudioView != null) {
                    mAudioView.dismissLoadingProgress();
                }
                mAudioView.onPlayPause();
                if (mAudioView != null) {
                    mAudioView.enableButtons(true);
                }
                mAudioView.onNetworkUnavailable();
            } else {
                playNext();    // 尝试播放下一首
            }
            // The view is told about the error on both branches, after the stop or the skip has
            // been issued.
            mAudioView.onPlayError();
        }
        return false;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    /**
     * Also switches mCurPlayMode. Call this before doChannelSelectAction, because the mode decides
     * how singleLoop is set there.
     */
    public void setChannelId(String channelId) {
        mChannel = channelId;
        changePlayMode(channelId);
    }

    /**
     * "-1" means offline, "1000" means favourites (the same id requestAudioFav and
     * confirmUnFavThisSong use), and "-2" means the personal playlist. Any other value, including
     * null, means online.
     */
    private void changePlayMode(String channelId) {
        if ("-1".equals(channelId)) {
            mCurPlayMode = PLAY_MODE_OFFLINE;
        } else if ("1000".equals(channelId)) {
            mCurPlayMode = PLAY_MODE_FAV;
        } else if ("-2".equals(channelId)) {
            mCurPlayMode = PLAY_MODE_RNT_PLAYLIST;
        } else {
            mCurPlayMode = PLAY_MODE_ONLINE;
        }
    }

    public boolean isCurPLayModeOffline() {
        return mCurPlayMode == PLAY_MODE_OFFLINE;
    }

    /**
     * Keeps the screen on and bright while held; ON_AFTER_RELEASE keeps it lit briefly after
     * release. Each call creates a new lock and the field holds only the newest, so pair every
     * call with one releasePowerLock.
     */
    public void acquirePowerLock() {
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
    }


    public void releasePowerLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * Only records an analytics event for the current track. The full-screen switch itself is not
     * done here.
     */
    public void toggleLyricFullScreen() {
        if (mCurrentPlayItem != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("Channel", mChannel);
            map.put("ID", mCurrentPlayItem._id);
            AnalyticsTracker.getInstance().trackEvent("Lyrics View", map);
        }
    }

    /**
     * Ignored until registerMediaPlayService has created the proxy.
     */
    public void seekTo(int pos) {
        if (mProxy != null) {
            mProxy.seek(pos);
        }
    }

    /**
     * Both listeners are attached before the service starts, so neither the connection callback
     * nor player events are missed. onServiceConnected then loads the channel.
     */
    public void registerMediaPlayService() {
        mProxy = new MediaPlayerServiceProxy();
        mProxy.setMediaPlayerListener(this);
        mProxy.setConnectionListener(this);
        mProxy.startAndBindService();
    }

    /**
     * Stops the job thread, unregisters the download receiver and clears the playlist. The view is
     * dropped last, so later asynchronous callbacks that check mAudioView for null do nothing.
     */
    public void unRegisterAll() {
        quitJobThread();
        unregisterReceiver();
        AudioPlayManager.getInstance().clearAll();
        mAudioView = null;
    }

    /**
     * Unregisters the playback receiver and stops the service. This is separate from
     * unRegisterAll, which handles the download receiver and the thread.
     */
    public void unRegisterService() {
        mContext.unregisterReceiver(mPlayBackReceiver);
        unRegisterMediaPlayService();
    }

    /**
     * Listeners are detached before the stop, so events raised while the service shuts down no
     * longer reach this presenter.
     */
    private void unRegisterMediaPlayService() {
        mProxy.setMediaPlayerListener(null);
        mProxy.setConnectionListener(null);
        mProxy.stopService();
    }


    /**
     * Pending messages are removed first so no progress tick or lyric load runs after shutdown.
     * Exceptions from quit are ignored.
     */
    private void quitJobThread() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            mJobThread.quit();
        } catch (Exception e) {
            // no op
        }
    }

    /**
     * With no rid the whole channel is requested; with a rid only that track is. A logged-in
     * user's requests carry the chosen baby id, and anonymous requests do not.
     */
    private void requestAudioResource(String rid, String channelId) {
        // 如果没有登陆的状态
        if (UserInfoManager.getInstance().isLoggedIn()) {
            String bid = UserInfoManager.getInstance().getChosenBabyId();
            if (TextUtils.isEmpty(rid)) {
                requestAudios(bid, channelId);
            } else {
                requestAudio(bid, rid, channelId);
            }
        } else {
            if (TextUtils.isEmpty(rid)) {
                requestAudiosAnonymous(channelId);
            } else {
                requestAudioAnonymous(rid, channelId);
            }
        }
    }

    //String rid, String channel对应网络拉一首歌
    private void requestAudio(String bid, String rid, String channel) {
        if (mAudioView != null && !TextUtils.isEmpty(bid)) {
            // The network call runs on the io scheduler and results arrive on the main thread,
            // where the view can be touched.
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().getAudio(bid, rid, channel).subscribeOn(Schedulers
                    .io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AudioDataTemplate>() {
                @Override
                public void onNext(AudioDataTemplate audioDataTemplate) {
                    if (null != audioDataTemplate && audioDataTemplate.data != null) {
                        AudioPlayManager.getInstance().addAudio(audioDataTemplate.data);
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    onFail();
                }
            }));
        }
    }

    //String rid, String channel对应网络拉一首歌
    private void requestAudioAnonymous(String rid, String channel) {
        if (mAudioView != null) {
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().getAudioAnonymous(rid, channel).subscribeOn(Schedulers
                    .io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AudioDataTemplate>() {
                @Override
                public void onNext(AudioDataTemplate audioDataTemplate) {
                    if (null != audioDataTemplate && audioDataTemplate.data != null) {
                        AudioPlayManager.getInstance().addAudio(audioDataTemplate.data);
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    onFail();
                }
            }));
        }
    }

    /**
     * Hands the whole returned channel list to enqueuePlayList rather than adding a single track.
     */
    private void requestAudios(String bid, String channel) {
        if (mAudioView != null && !TextUtils.isEmpty(bid)) {
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().getAudios(bid, channel).subscribeOn(Schedulers
                    .io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AudioDataSetsTemplate>() {
                @Override
                public void onNext(AudioDataSetsTemplate audioDataSTemplate) {
                    if (null != audioDataSTemplate && audioDataSTemplate.data != null) {
                        AudioPlayManager.getInstance().enqueuePlayList(audioDataSTemplate.data);
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    onFail();
                }
            }));
        }
    }

    /**
     * Anonymous version of requestAudios. Only a missing view skips it.
     */
    private void requestAudiosAnonymous(String channel) {
        if (mAudioView != null) {
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().getAudiosAnonymous(channel)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AudioDataSetsTemplate>() {
                        @Override
                        public void onNext(AudioDataSetsTemplate audioDataSTemplate) {
                            if (null != audioDataSTemplate && audioDataSTemplate.data != null) {
                                AudioPlayManager.getInstance().enqueuePlayList(audioDataSTemplate.data);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            onFail();
                        }
                    }));
        }
    }

    /**
     * 注销下载receiver
     */
    private void unregisterReceiver() {
        mContext.unregisterReceiver(mDownloadReceiver);
    }

    // service的几个Callback
    @Override
    public void onServiceConnected() {
        // 播放器准备好过之后
        AudioPlayManager.getInstance().setOnReadyListener(this);
        if ((mAudioView == null || !mAudioView.isFromRoadMap()) && TextUtils.isEmpty(mRid)) {
            String channelId = AudioPlayManager.getInstance().getCurrentChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                setChannelId(channelId);
            }
        }
        if (shouldPlayNextWithCheckState()) {
            doChannelSelectAction(mRid, 0, !TextUtils.isEmpty(mRid));
        }
    }

    /**
     * Returns false when a dialog is shown instead of playing. Gate one: the offline switch was
     * not cancelled, the network type is not 1, the channel is not "-1", at least one offline
     * audio is complete, and a view exists. Gate two: play without wifi is not yet allowed, the
     * preference is on (default true), the network type is 2, and the channel is not "-1".
     * Example: type 2, zero offline audios, preference on, flag off gives the second dialog and
     * false. With no view, both gates pass through and the result is true.
     */
    private boolean shouldPlayNextWithCheckState() {
        boolean shouldPlayNext = false;
        int networkType = NetworkUtil.getNetworkType(AppContext.getContext());
        if (!MyApplication.AudioPlayChangeToOfflineCancelled && networkType != 1) {
            int completedOfflineSize = MediaDao.countCompletedOfflineAudios();
            if (!"-1".equals(mChannel) && completedOfflineSize > 0) {
                if (mAudioView != null) {
                    mAudioView.showChangeToOfflineDialog();
                    return shouldPlayNext;
                }
            }
        }
        boolean enableNonWifi = PrefsUtils.getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
        if (!MyApplication.AudioPlayNoneWifiEnable && enableNonWifi && networkType == 2) {
            if (!"-1".equals(mChannel) && mAudioView != null) {
                mAudioView.show3GNetStateDialog();
                return shouldPlayNext;
            }
        }
        shouldPlayNext = true;
        return shouldPlayNext;
    }

    /**
     * Continues after the mobile-network dialog. The player is reset, then the channel is reloaded
     * from position 0 in non-forced mode.
     */
    public void perform3GContinue() {
        mProxy.reset();
        doChannelSelectAction(mRid, 0, false);
    }

    //单首播放页进入离线模式
    public void launchOfflineMode() {
        mAudioView.launchOfflineMode();
    }

    @Override
    public void onServiceDisconnected() {

    }

    // 基于播放器的操作：start/pause/resume/stop/reset/seek 等


    private void play() {
        if (mAudioView != null) {
            mAudioView.showLoadingProgress();   // 显示加载动画
        }
        mCurrentPlayItem = AudioPlayManager.getInstance().getCurrentAudio();
        String link;
        if (mCurrentPlayItem == null) {
            doChannelSelectAction(mRid, 0, !TextUtils.isEmpty(mRid));
        } else {
            // Refreshed from the key-value cache on every play, so a download that finished since
            // the last play (onDownloadTaskComplete stores its path under the track id) is picked
            // up.
            mCurrentPlayItem.res.get(0).mAudioPath = KeyValueCache.getInstance().get(mCurrentPlayItem._id);
            link = mCurrentPlayItem.res.get(0).mAudioPath;
            if (link == null) {
                link = mCurrentPlayItem.res.get(0).link;
            }
            // An empty link goes down the error path. Since it does not start with "http"-style
            // checks passing, tryPlayOnline is tried as for a broken local file.
            if (TextUtils.isEmpty(link)) {
                resetProgress();
                onErrorLogic(link);
            } else {
                mNextPlayItem = AudioPlayManager.getInstance().getNextAudio();
                String bgColor = mCurrentPlayItem == null ? "" : mCurrentPlayItem.meta.clr;
                if (mAudioView != null) {
                    mAudioView.updateBackGround(bgColor);
                    mAudioView.updateTitleAndArtist(mCurrentPlayItem.meta.ttl, mCurrentPlayItem.meta.art);
                    mAudioView.updateCdCover(mCurrentPlayItem == null ? "" : mCurrentPlayItem.meta.img, mNextPlayItem == null ? "" : mNextPlayItem.meta.img);
                }
                updateFavIcon();
                updateDownloadIcon();
                String lrc = mCurrentPlayItem.res.get(0).lrc;
                if (!TextUtils.isEmpty(lrc)) {
                    // The local lyric path is looked up under md5Key of the lyric URL.
                    mCurrentPlayItem.res.get(0).mLrcPath = KeyValueCache.getInstance().get(StringUtils.md5Key(lrc));
                }
                boolean isLrcFile = isLrcFile(mCurrentPlayItem.res.get(0).lrc);
                // lrcmod is 0 when there is no lyric URL, 1 for a ".lrc" URL, and 2 otherwise.
                // Example: "a/b.LRC" gives 1, while "a/b.txt" and "a/b" both give 2.
                if (TextUtils.isEmpty(mCurrentPlayItem.res.get(0).lrc)) {
                    mCurrentPlayItem.res.get(0).lrcmod = 0;
                } else if (isLrcFile) {
                    mCurrentPlayItem.res.get(0).lrcmod = 1;
                } else {
                    mCurrentPlayItem.res.get(0).lrcmod = 2;
                }
                if (mAudioView != null) {
                    mAudioView.updateMoreLyricBtn(mCurrentPlayItem.res.get(0).lrcmod);
                }
                // Queued only after lrcmod and mLrcPath are set, because MSG_LOAD_LYRIC reads both
                // on the job thread.
                mHandler.sendEmptyMessage(MSG_LOAD_LYRIC);
                sendMobEvent(mCurrentPlayItem);
                String title = mCurrentPlayItem.meta.ttl;
                String artist = mCurrentPlayItem.meta.art;
                play(link, title, artist);
            }
        }
    }

    /**
     * Sets the data source, then starts the player. start(true) is used in practice mode, for
     * single-track playback (mRid not null, even if empty), or when there is no view. Otherwise
     * the flag is the inverse of mIsFirstPlay.
     */
    private void play(String link, String title, String artist) {
        mProxy.setAudioPlayDataSource(link, title, artist);
        //跟读界面或单首播放，随播放器准备好直接播放
        if (mAudioView != null && !mAudioView.isFromPractise() && mRid == null) {
            mProxy.start(mIsFirstPlay ? false : true);
        } else {
            mProxy.start(true);
        }
        mIsFirstPlay = false;
    }

    /**
     * Sends a "Skip" event with the track title every time play() starts a track. The parameter
     * shadows the field of the same name.
     */
    private void sendMobEvent(SingleAudioData mCurrentPlayItem) {
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("Source", "Audio");
        eventMap.put("Media_name", mCurrentPlayItem.meta.ttl);
        MobclickAgent.onEvent(mContext, "Skip", eventMap);
    }

    /**
     * Sent only for road-map sessions. It carries the number of tracks prepared and the channel.
     */
    public void sendPlayerExit() {
        if (mAudioView != null && mAudioView.isFromRoadMap()) {
            Map<String, Object> param = new HashMap<>();
            param.put("Count", mPlayCount);
            param.put("Channel", mChannel);
            AnalyticsTracker.getInstance().trackEvent("Player Exit", param);
        }
    }

    /**
     * Credits listen time to the track that is playing. Callers run it before switching tracks,
     * because play() replaces mCurrentPlayItem. Practice sessions stop the timer but save no
     * listen record.
     */
    public void sendProgressTrackerReport() {
        if (mCurrentPlayItem != null) {
            if (mAudioView != null && !mAudioView.isFromPractise()) {
                MediaDao.saveListenRecord(mCurrentPlayItem);
            }
            AudioListenTimer.getInstance().stop(mCurrentPlayItem._id);
        }
    }

    //跟读评分结果上报
    public void sendPractiseProgressReport(String courseid, final String subtaskid) {
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        if (mAudioView != null) {
            mAudioView.dismissLoadingProgress();
            mAudioView.showLoadingProgress();
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().postUnitProgress(generateRequestBody(bid, courseid, subtaskid, null))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UnitDataTemplate>() {
                @Override
                public void onNext(UnitDataTemplate unitDataTemplate) {
                    if (mAudioView != null && unitDataTemplate != null) {
                        mAudioView.dismissLoadingProgress();
                        mAudioView.onSubCourseReportSucceed(unitDataTemplate, subtaskid);
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (mAudioView != null) {
                        mAudioView.onSubCourseReportFailed();
                    }
                }
            }));
        }
    }


    /**
     * Serialises the course progress fields to JSON and wraps the text as a JSON request body.
     */
    private RequestBody generateRequestBody(String bid, String courseId, String subTaskId, ArrayList<CourseProgressTemplate.SpeakModel> speakUrls) {
        CourseProgressTemplate data = new CourseProgressTemplate();
        data.bid = bid;
        data.courseid = courseId;
        data.subtaskid = subTaskId;
        data.speakurl = speakUrls;
        String json = JsonHelper.toJson(data);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    /**
     * Flips singleLoop and applies it to the player's looping flag. The loop button shows off
     * whenever a rid is set, whatever the flag.
     */
    public void changeLoopStrategy() {
        singleLoop = !singleLoop;
        if (mProxy != null) {
            mProxy.setLooping(singleLoop);
        }
        if (mAudioView != null) {
            mAudioView.updateLoopBtn(TextUtils.isEmpty(mRid) ? singleLoop : false);
        }
        SystemMsgService.show(singleLoop ? "已切换到单曲循环模式" : "已切换到列表循环模式");
    }

    public void changeOfflineStatus() {
        MediaDao.markInterruptedOfflineAudios();
    }

    /**
     * The play mode is saved here, and AudioPlayManager saves the playlist into the same bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_PLAY_MODE, mCurPlayMode);
        AudioPlayManager.getInstance().saveState(outState);
    }

    /**
     * A bundle without the key restores mode 0.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mCurPlayMode = savedInstanceState.getInt(KEY_PLAY_MODE, 0);
        AudioPlayManager.getInstance().restoreState(savedInstanceState);
    }

    /**
     * Only mode 1 (.lrc) lyrics carry timestamps to follow, so plain-text lyrics are not scrolled
     * with progress.
     */
    public void onProgressChangedUpdateLyric(int currentPos) {
        if (mCurrentPlayItem != null && mCurrentPlayItem.res.get(0).lrcmod == 1) {
            //刷新歌词
            if (mAudioView != null) {
                mAudioView.updateLyricView(currentPos);
            }
        }
    }

    /**
     * The dot must exist and must not be the last character. Example: "x.lrc" has index 1 and
     * length 5, so the suffix is "lrc" and the result is true. "x." and "x.txt" both give false.
     */
    private boolean isLrcFile(String lrc) {
        boolean result = false;
        if (!TextUtils.isEmpty(lrc)) {
            int index = lrc.lastIndexOf(".");
            int len = lrc.length();
            if (index != -1 && index < len - 1) {
                String suffix = lrc.substring(index + 1, len);
                if (suffix.equalsIgnoreCase(LRC_SUFFIX)) {
                    result = true;
                } else if (suffix.equalsIgnoreCase(TXT_SUFFIX)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Manual next: credits listen time, then advances in forced mode so singleLoop is ignored.
     */
    public void playNext() {
        sendProgressTrackerReport();
        playNext(true);
    }

    /**
     * The rid is cleared before setChannelId, so the channel loads in online mode with singleLoop
     * off.
     */
    private void resetToInitialState() {
        setRid(null);
        setChannelId("0");
        doChannelSelectAction(mRid, 0, false);
    }

    /**
     * * 参数说明
     *
     * @param isConstraintMode 是否强制播放下一首 true 强制
     */
    public void playNext(boolean isConstraintMode) {
        mHandler.removeCallbacksAndMessages(null);
        if (AudioPlayManager.getInstance().getPlaylistSize() == 0) {
            SystemMsgService.showResource(R.string.no_available_resource);
            if (mAudioView != null) {
                mAudioView.dismissLoadingProgress();
            }
        } else {
            resetProgress();
            //如果是在单首播放页，自动播放的状态
            if (!isConstraintMode && singleLoop) {
                play();
            } else {
                if (mAudioView != null) {
                    mAudioView.enableButtons(false);
                }
                AudioPlayManager.getInstance().playNext(mChannel);
            }
        }
    }

    /**
     * A queued progress tick is removed before the reset is posted, so it cannot overwrite the
     * zeroed display.
     */
    private void resetProgress() {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(MSG_RESET_PROGRESS);
    }

    public void playPrev() {
        playPrev(true);
    }

    /**
     * Four outcomes: an empty playlist gives a toast; automatic playback with singleLoop replays
     * the track; index 0 only tells the view; otherwise listen time is credited, progress reset,
     * and AudioPlayManager steps back. Nothing restarts at index 0.
     */
    private void playPrev(boolean isConstraintMode) {
        mHandler.removeCallbacksAndMessages(null);
        if (AudioPlayManager.getInstance().getPlaylistSize() == 0) {
            SystemMsgService.showResource(R.string.no_available_resource);
            if (mAudioView != null) {
                mAudioView.dismissLoadingProgress();
            }
        } else if (!isConstraintMode && singleLoop) {  //单首播放页的自动播放也就是单首播放页对应的列表的单曲循环
            sendProgressTrackerReport();
            play();
            resetProgress();
        } else if (AudioPlayManager.getInstance().getCurrentIndex() == 0) {
            if (mAudioView != null) {
                mAudioView.onAlreadySwitchToFirst();
            }
        } else {
            sendProgressTrackerReport();
            resetProgress();
            AudioPlayManager.getInstance().playPrevious();
            if (mAudioView != null) {
                mAudioView.onResetLyricView();
            }
        }
    }

    /**
     * Toggles play and pause. Resuming restarts the listen timer and the progress loop, and
     * pausing suspends the timer and stops the loop.
     */
    public void onPlay() {
        if (!mProxy.isPlaying()) {
            mProxy.resume();
            recordTrackerStart();
            mAudioView.onPlayResume();
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        } else {
            mProxy.pause();
            AudioListenTimer.getInstance().suspend();
            mAudioView.onPlayPause();
            if (mHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * Listen time is labelled "Community" for single-track playback (rid set) and "Tool" for
     * channel playback.
     */
    private void recordTrackerStart() {
        if (mCurrentPlayItem != null) {
            if (!TextUtils.isEmpty(mRid)) {
                AudioListenTimer.getInstance().start(mCurrentPlayItem.meta.ttl, "Community", mCurrentPlayItem._id);
            } else {
                AudioListenTimer.getInstance().start(mCurrentPlayItem.meta.ttl, "Tool", mCurrentPlayItem._id);
            }
        }
    }

    /**
     * Does nothing if the player is already playing.
     */
    public void resumePlay() {
        if (!mProxy.isPlaying()) {
            mProxy.resume();
            recordTrackerStart();
            mAudioView.onPlayResume();
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * The view is told the player is paused even when it was not playing.
     */
    public void pausePlay() {
        if (mProxy.isPlaying()) {
            mProxy.pause();
            AudioListenTimer.getInstance().suspend();
            mAudioView.onPlayPause();
            if (mHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }
        mAudioView.onPlayPause();
    }


    public void stopPlay() {
        mProxy.stop();
    }

    /**
     * Registers share callbacks on the ShareManager singleton, then asks it whether to prompt for
     * a share. If promptDownloadShare returns true, the download starts at once. Otherwise it
     * starts after a failed share, or after the share action result, which also unlocks
     * DownloadLockManager.
     */
    public void clickDownloadThisSong() {
        if (mCurrentPlayItem != null && mContext != null) {
            ShareManager.getInstance().setCallback(new ShareCallback() {
                @Override
                public void onShareSuccess() {
                }

                @Override
                public void onShareFailure() {
                    performDownload();
                }
            });
            ShareManager.getInstance().setShareActionListener(new Callback() {

                @Override
                public void onResult(Object obj) {
                    if (obj != null && obj instanceof ShareInfoTemplate &&
                            ((ShareInfoTemplate) obj).data.extra instanceof SingleAudioData) {
                        final SingleAudioData item = (SingleAudioData) ((ShareInfoTemplate) obj).data.extra;
                        // For a shared track, the viral share is posted 500 ms later on a Handler
                        // bound to the thread that delivered the result.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShareFacade.shareViral(item.meta.ttl, item.meta.art, item.meta.img, item._id,
                                        1, 3);
                            }
                        }, 500);
                    }
                    DownloadLockManager.getInstance().unlock();
                    performDownload();
                }

                @Override
                public void onDone() {

                }
            });
            if (ShareManager.getInstance().promptDownloadShare(mCurrentPlayItem,
                    mAudioView.getThisFragmentManager())) {
                performDownload();
            }
        }
    }

    /**
     * Download status 0 or 4 starts a download; 4 is the value written when a download fails, so
     * failed downloads can be retried. Status 1 or 2 only repeats the queued toast. Status 3, the
     * value written on completion, offers deletion.
     */
    private void performDownload() {
        int status = DownloadCache.getInstance().getStatus(mCurrentPlayItem._id);
        switch (status) {
            case 0:
            case 4: {
                mCurrentPlayItem.downloadStatus = 1;
                // 下载中
                DownloadCache.getInstance().saveOrUpdate(mCurrentPlayItem);
                downloadMusic(mCurrentPlayItem);
                SystemMsgService.show("已加入下载队列");
                break;
            }

            case 1:
            case 2: {
                // 正在下载中
                SystemMsgService.show("已加入下载队列");
                break;
            }

            case 3: {
                if (mAudioView != null) {
                    mAudioView.showDownloadDeleteDialog(mCurrentPlayItem._id);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Favouriting is local and immediate. If either install check passes, a pop-up also offers
     * sharing. Removing a favourite only asks the view for confirmation, and confirmUnFavThisSong
     * finishes the job.
     */
    public void clickFavThisSong() {
        if (mCurrentPlayItem != null) {
            boolean isFav = AudioCache.getInstance().isFavored(mCurrentPlayItem._id);
            if (!isFav) {
                //如果安装了微信，微博是否启用popfragment
                if ((AppInstallChecker.getInstance().isWeChatInstalled() || AppInstallChecker.getInstance().isWeiboInstalled()) && mAudioView != null) {
                    mAudioView.showPopFragment(mCurrentPlayItem);
                }
                performFavAudio();
            } else {
                if (mAudioView != null) {
                    mAudioView.onClickUnFavThisSong(mCurrentPlayItem._id);
                }
            }
        }
    }

    /**
     * The local cache is updated and the icon refreshed before the server request, so the UI does
     * not wait on the network. The server response and errors are ignored.
     */
    private void performFavAudio() {
        AudioCache.getInstance().save(mCurrentPlayItem);
        updateFavIcon();
        if (mAudioView != null) {
            mAudioView.onClickFavThisSong();
            String rid = mCurrentPlayItem._id;
            String bid = UserInfoManager.getInstance().getChosenBabyId();
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().favAudio(generateBody(rid, bid)).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Void v) {
                        }
                    }));
        }
    }

    private RequestBody generateBody(String rid, String bid) {
        String json = JsonHelper.toJson(new FavDataEntity(rid, bid));
        return JsonRequestBodies.toJsonBody(json);
    }

    /**
     * Inside the favourites channel the track also leaves the current playlist. The local delete
     * happens before the server call, whose result is ignored.
     */
    public void confirmUnFavThisSong(String id) {
        AudioCache.getInstance().deleteByResId(id);
        if ("1000".equals(mChannel)) {
            AudioPlayManager.getInstance().removeAudio(id);
        }
        updateFavIcon();
        if (mAudioView != null) {
            String rid = id;
            String bid = UserInfoManager.getInstance().getChosenBabyId();
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().deleteFavorite(generateBody(rid, bid)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers
                    .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Void t) {
                }
            }));
        }
    }

    /**
     * Without any babies the icon is always shown as not favoured, whatever the cache says.
     */
    public void updateFavIcon() {
        if (mCurrentPlayItem != null) {
            if (UserInfoManager.getInstance().hasBabies()) {
                boolean isFav = AudioCache.getInstance().isFavored(mCurrentPlayItem._id);
                if (mAudioView != null) {
                    mAudioView.updateFavIcon(isFav);
                }
            } else {
                if (mAudioView != null) {
                    mAudioView.updateFavIcon(false);
                }
            }
        }
    }

    public boolean isCurrentItemFavored() {
        if (mCurrentPlayItem != null) {
            return AudioCache.getInstance().isFavored(mCurrentPlayItem._id);
        }
        return false;
    }

    /**
     * Refreshes the icon only if the given id is the track now playing.
     */
    private void updateFavIconById(String id) {
        // 更换当前icon
        boolean needUpdate = false;

        if (mCurrentPlayItem != null) {
            if (mCurrentPlayItem._id.equals(id)) {
                needUpdate = true;
            }
        }
        if (needUpdate) {
            updateFavIcon();
        }
    }

    public void updateDownloadIcon() {
        if (mCurrentPlayItem != null) {
            int status = DownloadCache.getInstance().getStatus(mCurrentPlayItem._id);
            if (mAudioView != null) {
                mAudioView.updateDownloadIcon(status);
            }
        }
    }

    /**
     * Download callbacks arrive for any track, so only the one now playing updates the view.
     */
    private void updateDownloadIconById(String id, int status) {
        if (mCurrentPlayItem != null && mCurrentPlayItem._id.equals(id) && mAudioView != null) {
            mAudioView.updateDownloadIcon(status);
        }
    }

    /**
     * The share title is built from the user's nickname and the track title.
     */
    public void doShareThisSong() {
        if (mCurrentPlayItem != null) {
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("ID", mCurrentPlayItem._id);
            mapAmp.put("Title", mCurrentPlayItem.meta.ttl);
            AnalyticsTracker.getInstance().trackEvent("Listen Share Dialog", mapAmp);
            if (mAudioView != null) {
                String shareTitle = "我和" + UserInfoManager.getInstance().getNick() + "在「示例乐园」听了「" + mCurrentPlayItem.meta.ttl + "」歌曲!";
                mAudioView.doShareAction(mCurrentPlayItem.meta.img, shareTitle, mCurrentPlayItem.meta.art, mCurrentPlayItem._id);
            }
        }
    }

    /**
     * The current track's color carries over to the channel screen, with DEFAULT_BG_COLOR before
     * anything has played.
     */
    public void doChannelSelect() {
        if (mAudioView != null) {
            mAudioView.gotoChannelSelect(mCurrentPlayItem == null ?
                    DEFAULT_BG_COLOR : mCurrentPlayItem.meta.clr);
        }
    }

    public void doSearch() {
        if (mAudioView != null) {
            mAudioView.onSearchAction(mCurrentPlayItem == null ?
                    DEFAULT_BG_COLOR : mCurrentPlayItem.meta.clr);
        }
    }


    public void doChannelSelectAction(String rid, int pos, boolean isConstraintMode) {
        doChannelSelectAction(rid, pos, isConstraintMode, false);
    }

    //pos 选第几首歌
    public void doChannelSelectAction(String rid, int pos, boolean isConstraintMode, boolean lockSingleLoop) {
        switch (mCurPlayMode) {
            case PLAY_MODE_ONLINE:
                if (!lockSingleLoop) {
                    if (!TextUtils.isEmpty(rid)) {
                        singleLoop = true;
                    } else {
                        singleLoop = false;
                    }
                }
                if (mAudioView != null) {
                    mAudioView.updateTitle(rid);
                }
                break;
            case PLAY_MODE_FAV:
                if (!lockSingleLoop) {
                    singleLoop = false;
                }
                // 状态进行重置
                CHANNEL_SELECTION_STATE.set(false);
                break;
            case PLAY_MODE_OFFLINE:
                if (!lockSingleLoop) {
                    singleLoop = false;
                }
                break;
            case PLAY_MODE_RNT_PLAYLIST:
                if (!lockSingleLoop) {
                    singleLoop = false;
                }
                break;
        }
        AudioPlayManager.getInstance().loadChannel(rid, mChannel, pos, isConstraintMode);
        if (mAudioView != null) {
            mAudioView.updateLoopBtn(TextUtils.isEmpty(rid) ? singleLoop : false);
        }
    }

    /**
     * Runs on the job thread through MSG_LOAD_LYRIC. An existing local file is parsed at once;
     * otherwise the download service fetches it and onDownloadTaskComplete parses it.
     */
    private void loadLrc(String localPath, String lrcRemote, SingleAudioData sc) {
        if ((TextUtils.isEmpty(lrcRemote))) {
            mAudioView.onLyricLoadFailed();
        } else {
            if (FileUtils2.pathExists(localPath)) {
                notifyDownloadLyricSucceed(lrcRemote, localPath);
            } else {
                downloadLrc(sc._id, lrcRemote);  // 下载歌词
            }
        }
    }

    /**
     * A null url fails the assertion before anything else happens. download_type 0 marks this as a
     * lyric, which comes back as type 0 in the download callbacks.
     */
    private void downloadLrc(String id, String url) {
        Assert.assertNotNull(url);
        String path = StorageUtils.getLyricDir(mContext).getAbsolutePath();
        FileUtils2.createPath(new File(path), true);
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.ACTION_DOWNLOAD);
        intent.putExtra("type", 6);
        intent.putExtra("_id", id);
        intent.putExtra("url", url);
        intent.putExtra("download_type", 0);
        intent.putExtra("path", path);
        try {
            mContext.startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    /**
     * Listens for DownloadService broadcasts; the receiver passes them on to the onDownloadTask
     * callbacks below.
     */
    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        mContext.registerReceiver(mDownloadReceiver, filter);
    }

    // 下载回调：download_type 0 为歌词，1 为歌曲

    @Override  // 下载任务添加的回掉
    public void onDownloadTaskAdded(String id, String filePath, int type) {
        // Only songs (type 1) have a status record. It moves to 1, the in-progress value
        // performDownload also writes.
        switch (type) {
            case 1: {
                DownloadCache.getInstance().updateStatus(id, 1);
                updateDownloadIconById(id, 1);
                break;
            }
        }
    }

    @Override  // 下载任务完成
    public void onDownloadTaskComplete(String id, String url, String localPath, int type) {
        // A song gets status 3, and its file path is stored under the track id, where play() looks
        // first. A lyric path is stored under md5Key of the normalized URL, and is parsed only if
        // it belongs to the track still playing.
        switch (type) {
            case 1: {
                DownloadCache.getInstance().updateStatus(id, 3);
                KeyValueCache.getInstance().put(id, localPath);
                updateDownloadIconById(id, 3);
                break;
            }
            case 0: {
                url = StringUtils.normalizeUrl(url);
                KeyValueCache.getInstance().put(StringUtils.md5Key(url), localPath);
                if (mCurrentPlayItem != null && id.equals(mCurrentPlayItem._id) && !TextUtils.isEmpty(localPath)) {
                    notifyDownloadLyricSucceed(url, localPath);
                }
                break;
            }
        }
    }

    @Override
    public void onDownloadTaskProgress(String id, String filePath, int type, long progress) {

    }

    @Override  //下载任务出错
    public void onDownloadTaskError(String id, String filePath, int type, int reason) {
        // A failed song gets status 4, which performDownload treats as ready to retry. A failed
        // lyric is reported only if it belongs to the current track.
        switch (type) {
            case 1: {
                DownloadCache.getInstance().updateStatus(id, 4);
                updateDownloadIconById(id, 4);
                break;
            }
            case 0: {
                notifyDownloadLyricFailed(id);
                break;
            }
        }
    }

    @Override
    public void onDownloadTaskStop(String id, String filePath, int type) {

    }

    /**
     * The parser is chosen by lrcmod. When mode 0 gives no parser, or the parse returns no rows,
     * the cache entry for this URL is removed, so the bad file's path is not used again.
     */
    private void notifyDownloadLyricSucceed(String url, String localPath) {
        List<LrcRow> rows = null;
        if (mCurrentPlayItem.res.get(0).lrcmod == 1) {
            rows = DefaultLrcParser.getInstance().getLrcRows(localPath);
        } else if (mCurrentPlayItem.res.get(0).lrcmod == 2) {
            rows = DefaultTxtLrcParser.getInstance().getLrcRows(localPath);
        }
        if (rows == null || rows.size() == 0) {
            KeyValueCache.getInstance().remove(StringUtils.md5Key(url));
        } else {
            if (mCurrentPlayItem.res.get(0).lrcmod == 1) {
                mAudioView.onLyricLoadComplete(rows);
            } else if (mCurrentPlayItem.res.get(0).lrcmod == 2) {
                mAudioView.onLyricTxtLoadComplete(rows);
            }
        }
    }

    private void notifyDownloadLyricFailed(String id) {
        if (mCurrentPlayItem != null && id.equals(mCurrentPlayItem._id)) {
            mAudioView.onLyricLoadFailed();
        }
    }

    /**
     * A null url fails the assertion. download_type 1 marks a song, matching the type 1 branches
     * of the download callbacks.
     */
    private void downloadMusic(String id, String url) {
        Assert.assertNotNull(url);
        String path = StorageUtils.getMusicDir(mContext).getAbsolutePath();
        File dst = new File(path);
        FileUtils2.createPath(dst, true);
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.ACTION_DOWNLOAD);
        intent.putExtra("type", 6);
        intent.putExtra("_id", id);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("download_type", 1);
        try {
            mContext.startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * With no network the track is saved with status 4, so performDownload will retry it on the
     * next tap.
     */
    private void downloadMusic(SingleAudioData data) {
        if (!NetworkUtil.isNetworkAvailable()) {
            data.downloadStatus = 4;
            DownloadCache.getInstance().saveOrUpdate(data);
            SystemMsgService.show("下载失败，请检查网络");
        } else {
            String id = data._id;
            String url = data.res.get(0).link;
            downloadMusic(id, url);
        }
    }

    /**
     * Errors are ignored, so the channel list simply stays as it was.
     */
    public void requestAudioChannel() {
        if (mAudioView != null) {
            mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().getAudioChannels().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers
                    .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AudioChannelTemplate>() {
                @Override
                public void onNext(AudioChannelTemplate audioChannelTemplate) {
                    if (null != audioChannelTemplate && audioChannelTemplate
                            .data != null && mAudioView != null) {
                        mAudioView.updateAudioChannelData(audioChannelTemplate.data);
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }
            }));
        }
    }

    /**
     * The local favourites are replaced for this baby only when the response code is 0. Without a
     * chosen baby id nothing is requested.
     */
    public void requestAudioFav() {
        if (mAudioView != null) {
            final String bid = UserInfoManager.getInstance().getChosenBabyId();
            if (!TextUtils.isEmpty(bid)) {
                mAudioView.getSubscriptions().add(ApiClient.getInstance().apiService().getFavoriteAudios(bid, "1000")
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AudioDataSetsTemplate>
                                () {
                    @Override
                    public void onNext(AudioDataSetsTemplate audioDataSetsTemplate) {
                        if (null != audioDataSetsTemplate && audioDataSetsTemplate.code == 0) {
                            AudioCache.getInstance().replaceAll(audioDataSetsTemplate.data, bid);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
            }
        }
    }


    /**
     * handler 处理业务
     */
    static class MessageHandler extends Handler {
        private WeakReference<AudioPresenter> controller;

        public MessageHandler(Looper looper, AudioPresenter controller) {
            super(looper);
            this.controller = new WeakReference<AudioPresenter>(controller);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (controller.get() != null) {
                switch (msg.what) {
                    // Reads position and duration from the player, sends them to the view and
                    // re-posts itself after 1000 ms. The loop ends only when a pause,
                    // resetProgress, playNext, playPrev or quitJobThread removes the message.
                    case MSG_UPDATE_PROGRESS:
                        int currentPos = controller.get().mProxy.getPosition();
                        int duration = controller.get().mProxy.getDuration();
                        if (controller.get().mAudioView != null) {
                            controller.get().mAudioView.onProgressUpdate(currentPos, duration);
                        }
                        controller.get().mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                        break;
                    // Zero position and zero duration clear the progress display between tracks.
                    case MSG_RESET_PROGRESS:
                        controller.get().mAudioView.onProgressUpdate(0, 0);
                        break;
                    // Uses the lyric path and URL that play() set before it queued this message.
                    case MSG_LOAD_LYRIC:
                        controller.get().loadLrc(controller.get().mCurrentPlayItem.res.get(0).mLrcPath,
                                controller.get().mCurrentPlayItem.res.get(0).lrc, controller.get().mCurrentPlayItem);
                        break;
                }
            }
        }
    }

}
