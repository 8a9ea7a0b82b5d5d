/*
 * Runs a sentence-by-sentence speaking exercise: it plays a lesson video, polls the playback
 * position to pause at each sentence's end so the learner can record, records and replays audio
 * per sentence, and uploads the recordings before posting progress to the server. All per-sentence
 * state lives in SparseArrays keyed by sentence index, and initContainer must seed the sentence
 * count, record ids, existing URLs and scores before the upload and readiness checks mean
 * anything. Uploading is a chain: updateMergeAudio starts checkContinueUpload, which hands one
 * file to doUploadAudio, whose onSucceed callback calls checkContinueUpload for the next position
 * until progress reaches 100 and requestServerIfUploadComplete posts the results. Every outcome is
 * reported through SpeakView callbacks, each skipped once onDestroy has cleared the view.
 */
package com.alvetro.niuwa.module.speak.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.recorder.audio.AudioRecorder;
import com.alvetro.niuwa.recorder.audio.DefaultAudioRecordConfig;
import com.alvetro.niuwa.recorder.audio.RecordListener;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for uploads and broadcast download events, so the upload chain and the
 * video download report back into this same instance.
 */
public class SpeakPresenter implements QiniuUploader.UploadListener, DownloadReceiver.DownloadTaskListener {
    private static final String TAG = SpeakPresenter.class.getSimpleName();
    private SpeakView mSpeechView;
    private SimpleMediaPlayer audioMediaPlayer;
    private SimpleMediaPlayer videoMediaPlayer;
    private DownloadReceiver mDownloadReceiver;
    private String cur_rid;
    /**
     * Set true only when an active recording is stopped normally, and false when a recording
     * starts or is cancelled.
     */
    boolean recordDone;
    private AudioRecorder audioRecorder;
    private DefaultAudioRecordConfig mDefaultRecorderConfig;
    /**
     * Created lazily by startRepeatTimer and dropped by stopTimer; a cancelled Timer cannot
     * schedule again, so it must be nulled when cancelled.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * End position of the current sentence; the polling task treats the sentence as finished once
     * playback reaches posB plus ESTIMATED_VALUE.
     */
    private int posB;
    /**
     * Start position of the current sentence; the polling task seeks back here each time the
     * sentence ends.
     */
    private int posA;
    private int totalSentencs;
    /**
     * Sentence whose recording the audio player was last asked to play; the audio player callbacks
     * report this value as it stands when they fire.
     */
    private int currentIndex;
    private boolean playerNeedsPrepare;
    private int playerPosition;
    private int upload_tot;

    /**
     * Set when the surface goes away while a video source is loaded, so surfaceCreated re-prepares
     * the video; cleared by the next prepared callback, which also skips notifying the view for
     * that re-prepare.
     */
    private boolean hasSurfaceDestroyed;

    /**
     * Video position saved in surfaceDestroyed and used as the seek target when the surface comes
     * back.
     */
    private int lastPos;
    /**
     * Last video source given to the player; an empty value means surfaceDestroyed has nothing to
     * save.
     */
    private String lastPath;

    /**
     * Offset added to posB, so a sentence counts as ended 110 position units early; with posB 5000
     * the threshold is 4890.
     */
    public static final int ESTIMATED_VALUE = -110;

    private SparseArray<String> audioLists = new SparseArray<>();//音频列表
    private SparseArray<String> qiniuUrls = new SparseArray<>();//七牛地址列表
    private SparseArray<String> mScores = new SparseArray<>();//语音评测结果
    /**
     * Filled for every sentence by initContainer, keyed 0 to n-1, and used to attach record ids to
     * uploaded URLs.
     */
    private SparseArray<String> index_id_map = new SparseArray<>();//index-rid

    private boolean autoPlay = true;

    /**
     * Bound to the looper of the thread that constructs the presenter; only used to delay the
     * finish dialog.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds an initial record config with index 0 so the recorder has one before any recording
     * starts, wires all player and recorder listeners, and registers the download receiver, which
     * stays registered until onBackPressed.
     */
    public SpeakPresenter(SpeakView view) {
        this.mSpeechView = view;
        configRecordSetting(0);
        audioMediaPlayer = new SimpleMediaPlayer();
        audioRecorder = new AudioRecorder();
        audioRecorder.setSpeakView(mSpeechView);
        audioRecorder.setRecordListener(listener);
        audioMediaPlayer.setMediaPlayerListener(audioPreparedListener, audioCompleteListener, audioErrorListener);
        initDownloadReceiver();
        videoMediaPlayer = new SimpleMediaPlayer();
        videoMediaPlayer.setMediaPlayerListener(videoPreparedListener, videoCompleteListener, videoErrorListener, videoSizeChangedListener);
    }

    /**
     * Ensures the download directory exists, then asks DownloadService to fetch the video; the
     * download_type 3 extra is the same value the receiver callbacks below filter on, so only this
     * download reaches the view.
     */
    private void startDownloadVideo(final String id, final String videoUrl) {
        // A null URL throws here, before any directory or intent is created.
        Assert.assertNotNull(videoUrl);
        String filePath = StorageUtils.getVideoDownloadDir(AppContext.getContext()).getAbsolutePath();
        FileUtils2.createPath(new File(filePath), true);
        Intent videoDownloadIntent = new Intent(AppContext.getContext(), DownloadService.class);
        videoDownloadIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        videoDownloadIntent.putExtra("type", 6);
        videoDownloadIntent.putExtra("_id", id);
        videoDownloadIntent.putExtra("url", videoUrl);
        videoDownloadIntent.putExtra("download_type", 3);
        videoDownloadIntent.putExtra("path", filePath);
        // A failure to start the service is logged but not rethrown, so the view gets no download
        // callback in that case.
        try {
            AppContext.getContext().startService(videoDownloadIntent);
        } catch (Exception ignored) {
            CrashReporter.logException(ignored);
        }
    }

    /**
     * Receives ACTION_DOWNLOAD broadcasts and routes them to the onDownloadTask methods of this
     * presenter.
     */
    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        AppContext.getContext().registerReceiver(mDownloadReceiver, filter);
    }

    /*
        * 注销下载模块
        */
    private void unregisterDownloadReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second call is logged here instead of crashing.
        try {
            AppContext.getContext().unregisterReceiver(mDownloadReceiver);
        } catch (Exception ignored) {
            CrashReporter.logException(ignored);
        }
    }

    /**
     * Builds a fresh config whose name is user id, time and index joined by underscores; user "u1"
     * at time 1000 for sentence 2 gives "u1_1000_2", so each take gets a distinct name.
     */
    private void configRecordSetting(int index) {
        String uid = UserInfoManager.getInstance().getUserId();
        String time = "_" + System.currentTimeMillis();
        String position = "_" + index;
        String unique_audio_name = uid + time + position;
        mDefaultRecorderConfig = new DefaultAudioRecordConfig(unique_audio_name);
    }

    /**
     * Forwards recorder lifecycle events to the view; on an error it also asks the view to cancel
     * the recording in progress.
     */
    private RecordListener listener = new RecordListener() {
        @Override
        public void onRecordStart() {
            if (mSpeechView != null) {
                mSpeechView.onEncodeStart();
            }
        }

        @Override
        public void onRecordStop() {
            if (mSpeechView != null) {
                mSpeechView.onEncodeEnd();
            }
        }

        @Override
        public void onRecordError() {
            if (mSpeechView != null) {
                mSpeechView.onEncodePermissionError();
                mSpeechView.cancelCurrentAudioRecord();
            }
        }
    };

    /**
     * Audio playback callbacks tag their events with currentIndex, which onStartPlayRecord sets
     * before starting the player.
     */
    private SimpleMediaPlayer.OnPreparedListener audioPreparedListener = new SimpleMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayPrepared(currentIndex);
            }
        }
    };

    private SimpleMediaPlayer.OnCompleteListener audioCompleteListener = new SimpleMediaPlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayComplete(currentIndex);
            }
        }
    };

    private SimpleMediaPlayer.OnErrorListener audioErrorListener = new SimpleMediaPlayer.OnErrorListener() {
        @Override
        public void onError(int err) {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayError(currentIndex);
            }
        }
    };

    /**
     * Stays silent toward the view when the prepare came from surface recovery, then clears the
     * flag so later prepares notify again.
     */
    private SimpleMediaPlayer.OnPreparedListener videoPreparedListener = new SimpleMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (mSpeechView != null && !hasSurfaceDestroyed) {
                mSpeechView.onVideoPlayPrepared();
            }
            hasSurfaceDestroyed = false;
        }
    };

    private SimpleMediaPlayer.OnCompleteListener videoCompleteListener = new SimpleMediaPlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (mSpeechView != null) {
                mSpeechView.onVideoPlayComplete();
            }
        }
    };

    private SimpleMediaPlayer.OnErrorListener videoErrorListener = new SimpleMediaPlayer.OnErrorListener() {
        @Override
        public void onError(int err) {
            if (mSpeechView != null) {
                mSpeechView.onVideoPlayError(err);
            }
        }
    };

    private SimpleMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new SimpleMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChange(int width, int height) {
            if (mSpeechView != null) {
                mSpeechView.onVideoSizeChanged(width, height);
            }
        }
    };

    /**
     * Returns false when there is no player instead of failing.
     */
    public boolean isVideoPlaying() {
        return videoMediaPlayer != null ? videoMediaPlayer.isPlaying() : false;
    }

    public void handleMalFormedVideo() {
    }

    /**
     * Returns 0 for duration and position when there is no audio player.
     */
    public int getRecordDuration() {
        return audioMediaPlayer != null ? audioMediaPlayer.getDuration() : 0;
    }

    public int getRecordCurrentPos() {
        return audioMediaPlayer != null ? audioMediaPlayer.getCurrentPos() : 0;
    }

    public boolean isRecordPlaying() {
        return audioMediaPlayer != null ? audioMediaPlayer.isPlaying() : false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Reattaches the display first, then, if the surface had been lost, reloads lastPath paused at
     * the saved lastPos.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.setDisplay(holder);
        }
        if (hasSurfaceDestroyed) {
            startAndPauseWhilePrepared(lastPath, lastPos);
        }
    }

    /**
     * Only acts when a video source was set: pauses playback, ignoring any pause failure, tells
     * the view, and remembers the position for surfaceCreated.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!TextUtils.isEmpty(lastPath)) {
            if (videoMediaPlayer != null) {
                try {
                    videoMediaPlayer.pause();
                } catch (Exception ignored) {
                }
            }
            if (mSpeechView != null) {
                mSpeechView.onVideoPlayPaused();
            }
            hasSurfaceDestroyed = true;
            lastPos = videoMediaPlayer.getCurrentPos();
        }
    }

    /**
     * If starting throws, the recorder is stopped and the error logged, and the view's start
     * callback is skipped because it comes after startRecord.
     */
    public void onStartAudioRecord(int currentIndex) {
        try {
            startRecord(currentIndex);
            if (mSpeechView != null) {
                mSpeechView.onAudioRecordStart();
            }
        } catch (Exception e) {
            if (audioRecorder != null) {
                audioRecorder.stop();
            }
            CrashReporter.logException(e);
        }
    }

    /**
     * Does nothing while a recording is already running; the start time is taken after start()
     * returns, so the measured length excludes start-up time.
     */
    private void startRecord(int currentIndex) throws Exception {
        if (!audioRecorder.isRecording()) {
            recordDone = false;
            configRecordSetting(currentIndex);
            audioRecorder.setConfig(mDefaultRecorderConfig);
            audioRecorder.start();
            long startTS = System.currentTimeMillis();
            mDefaultRecorderConfig.setStartTime(startTS);//计录起始录音时间
        }
    }

    /**
     * Records the take length as end minus start, for example 13500 minus 10000 gives 3500 ms; a
     * start time of -1 means no start was stamped and the length is left unset.
     */
    private void stopRecord(int currentIndex) {
        if (audioRecorder != null) {
            if (audioRecorder.isRecording()) {
                recordDone = true;
                audioRecorder.stop();
                long startTS = mDefaultRecorderConfig.getStartTime();
                if (startTS != -1) {
                    long endTS = System.currentTimeMillis();
                    long delta = endTS - startTS;
                    mDefaultRecorderConfig.setRecordSecs(delta);
                }

                if (mSpeechView != null) {
                    mSpeechView.onAudioRecordStop();
                }
            }
        }
        // Runs even when nothing was recording, so a stale start time cannot leak into the next
        // take.
        resetRecordTS();
    }

    /**
     * A later call for the same index replaces the earlier path.
     */
    public void addToAudioList(int index, String audioSavePath) {
        audioLists.put(index, audioSavePath);
    }

    /**
     * Writes the -1 sentinel that stopRecord checks before computing a length.
     */
    private void resetRecordTS() {
        mDefaultRecorderConfig.setStartTime(-1);
    }

    /**
     * The view is told before the recorder stops, and recordDone stays false so the take is not
     * treated as finished.
     */
    public void cancelAudioRecord(int currentIndex) {
        if (audioRecorder != null) {
            if (audioRecorder.isRecording()) {
                if (mSpeechView != null) {
                    mSpeechView.onAudioRecordCancel(currentIndex);
                }
                recordDone = false;
                audioRecorder.stop();
            }
        }

        resetRecordTS();
    }

    /**
     * Any exception during the lookup is swallowed and reported as no local path.
     */
    public boolean hasLocalAudioSavePath(int currentIndex) {
        boolean has = false;
        try {
            if (audioLists != null && audioLists.size() != 0) {
                String audioSavePath = audioLists.get(currentIndex);
                if (!TextUtils.isEmpty(audioSavePath)) {
                    has = true;
                }
            }
        } catch (Exception ignored) {
        }
        return has;
    }

    public void onStopAudioRecord(int currentIndex) {
        stopRecord(currentIndex);
    }

    /**
     * Prefers the local recording for the index and falls back to the uploaded URL; when neither
     * exists nothing plays and the view hears nothing.
     */
    public void onStartPlayRecord(int currentIndex) {
        if (mDefaultRecorderConfig != null) {
            String audioSavePath = audioLists.get(currentIndex);
            this.currentIndex = currentIndex;
            if (!TextUtils.isEmpty(audioSavePath)) {
                audioMediaPlayer.start(audioSavePath);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(currentIndex);
                }
            } else {
                String qiniuUrl = qiniuUrls.get(currentIndex);
                if (!TextUtils.isEmpty(qiniuUrl)) {
                    audioMediaPlayer.start(qiniuUrl);
                    if (mSpeechView != null) {
                        mSpeechView.onRecordPlayStart(currentIndex);
                    }
                }
            }
        }
    }

    /**
     * Same lookup order as the index-only overload but with a caller-supplied local path and no
     * config check.
     */
    public void onStartPlayRecord(String audioSavePath, int currentIndex) {
        this.currentIndex = currentIndex;
        if (!TextUtils.isEmpty(audioSavePath)) {
            audioMediaPlayer.start(audioSavePath);
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayStart(currentIndex);
            }
        } else {
            String qiniuUrl = qiniuUrls.get(currentIndex);
            if (!TextUtils.isEmpty(qiniuUrl)) {
                audioMediaPlayer.start(qiniuUrl);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(currentIndex);
                }
            }
        }
    }

    public void onStopPlayRecord(int currentIndex) {
        audioMediaPlayer.stop();
        if (mSpeechView != null) {
            mSpeechView.onRecordPlayStop(currentIndex);
        }
    }

    /**
     * Only seeks to the sentence start and restarts polling; it does not resume playback itself.
     */
    public void onStartPlayVideo(int posA, int posB) {
        try {
            this.posA = posA;
            this.posB = posB;
            if (videoMediaPlayer != null) {
                videoMediaPlayer.seekTo(posA);
            }
            startRepeatTimer();
        } catch (Exception ignored) {
            CrashReporter.logException(ignored);
        }
    }

    /**
     * Pauses like onStopPlayVideo but reports onVideoCheckPause instead of onVideoPlayPaused.
     */
    public void checkVideoPlay() {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.pause();
        }
        if (mSpeechView != null) {
            mSpeechView.onVideoCheckPause();
        }
    }

    public void onStopPlayVideo(boolean needReplyBtnEnable) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.pause();
        }
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayPaused();
        }
    }

    public void onResumePlayVideo() {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.resume();
        }
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayResume();
        }
    }

    /**
     * Tears everything down: stops polling, cancels the download, releases recorder and players,
     * unregisters the receiver and empties all per-sentence maps, so this presenter cannot record
     * or upload afterward.
     */
    public void onBackPressed() {
        stopTimer();
        cancelDownload();
        audioRecorder.release();
        audioMediaPlayer.onDestroy();
        if (videoMediaPlayer != null) {
            videoMediaPlayer.onDestroy();
        }

        unregisterDownloadReceiver();

        if (qiniuUrls != null) {
            qiniuUrls.clear();
        }
        if (index_id_map != null) {
            index_id_map.clear();
        }
        if (audioLists != null) {
            audioLists.clear();
        }
        if (mScores != null) {
            mScores.clear();
        }
    }

    /**
     * Sends DownloadService a type 7 request with no id or URL.
     */
    private void cancelDownload() {
        Intent videoDownloadIntent = new Intent(AppContext.getContext(), DownloadService.class);
        videoDownloadIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        videoDownloadIntent.putExtra("type", 7);
        try {
            AppContext.getContext().startService(videoDownloadIntent);
        } catch (Exception ignored) {
            CrashReporter.logException(ignored);
        }
    }

    /**
     * After this all view callbacks, including pending network and upload results, become no-ops.
     */
    public void onDestroy() {
        if (mSpeechView != null) {
            mSpeechView = null;
        }
    }

    public boolean isAudioRecording() {
        return audioRecorder != null ? audioRecorder.isRecording() : false;
    }

    /**
     * Remembers the id, then starts the download; completion arrives through
     * onDownloadTaskComplete.
     */
    public void downloadVideo(String id, String url) {
        cur_rid = id;
        startDownloadVideo(id, url);
    }

    /**
     * Starts playback at once and records the path so surface loss can restore it.
     */
    public void setVideoSource(String full_path) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.start(full_path);
            lastPath = full_path;
        }
    }

    /*
     * 准备完毕即暂停
     */
    public void startAndPauseWhilePrepared(String full_path) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.startAndPauseWhilePrepared(full_path);
            lastPath = full_path;
        }
    }

    /**
     * Restores a video paused at lastPos; used by surfaceCreated after the surface was destroyed.
     */
    public void startAndPauseWhilePrepared(String full_path, int lastPos) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.startAndPauseWhilePrepared(full_path, lastPos);
            lastPath = full_path;
        }
    }

    /**
     * With no uploaded URLs, every sentence needs a local recording; for example, 5 sentences need
     * 5 paths. Otherwise, unless every sentence has a URL, every sentence without a URL needs a
     * local path, and the scan stops at the first one that has none.
     */
    public boolean isLocalAudioReadyToUpload() {
        boolean ready = true;
        if (qiniuUrls.size() == 0) {
            if (audioLists.size() != totalSentencs) {
                ready = false;
            }
        } else {
            if (qiniuUrls.size() != totalSentencs) {
                for (int i = 0; i < totalSentencs; ++i) {
                    String url = qiniuUrls.get(i);
                    if (TextUtils.isEmpty(url)) {
                        String path = audioLists.get(i);
                        if (TextUtils.isEmpty(path)) {
                            ready = false;
                            break;
                        }
                    }
                }
            }
        }
        return ready;
    }

    /**
     * True when the sentence has either a local path or an uploaded URL; index 3 with only a URL
     * gives true.
     */
    public boolean validAudioExist(int index) {
        String _path = audioLists.get(index);
        if (TextUtils.isEmpty(_path)) {
            String qiniuUrl = qiniuUrls.get(index);
            if (TextUtils.isEmpty(qiniuUrl)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /*
     * 更新合成音频
     */
    public void updateMergeAudio(String cid, String subkey) {
        if (audioLists != null) {
            if (mSpeechView != null) {
                mSpeechView.onUpLoadStart();
            }
            checkContinueUpload(0, cid, subkey);
        }
    }

    /**
     * Reports success and closes the sub task, even on the failure path that calls it.
     */
    private void exitSubCourse() {
        if (mSpeechView != null) {
            mSpeechView.onUpLoadSucceed();
            mSpeechView.onFinishSubTask();
        }
    }

    /**
     * Builds one entry per uploaded URL in ascending sentence order, filling id and score for the
     * same index; a sentence without a score entry sends a null score.
     */
    private void requestServerIfUploadComplete(String courseId, final String subtaskid) {
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        ArrayList<CourseProgressTemplate.SpeakModel> lists = new ArrayList<>(qiniuUrls.size());
        for (int i = 0; i < qiniuUrls.size(); ++i) {
            CourseProgressTemplate.SpeakModel _newModel = new CourseProgressTemplate.SpeakModel();
            int index = qiniuUrls.keyAt(i);
            String rid = index_id_map.get(index);
            _newModel._id = rid;
            String url = qiniuUrls.get(index);
            _newModel.url = url;
            String score = mScores.get(index);
            _newModel.score = score;
            lists.add(i, _newModel);
        }
        if (mSpeechView != null) {
            // The request runs on the io scheduler and reports on the main thread; its
            // subscription is added to the view's list.
            mSpeechView.getSubscriptions().add(ApiClient.getInstance().apiService().
                    postUnitProgress(generateRequestBody(bid, courseId, subtaskid, lists)).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UnitDataTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mSpeechView != null) {
                                mSpeechView.onUpLoadFailed();
                            }
                            SpeakPresenter.this.cancelSubCourse();
                            exitSubCourse();
                        }

                        @Override
                        public void onNext(UnitDataTemplate unitDataTemplate) {
                            // With the view gone, exitSubCourse itself does nothing, so no dialog
                            // or event follows.
                            if (mSpeechView == null) {
                                exitSubCourse();
                            } else {
                                if (mSpeechView != null) {
                                    showCourseFinishAnimDialog(unitDataTemplate, subtaskid);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Posts a UnitEvent with code 4116 on the bus.
     */
    private void cancelSubCourse() {
        RxBus.getInstance().post(new UnitEvent(4116));
    }

    /**
     * Serializes baby id, course id, sub task id and the entries to JSON and wraps it as a request
     * body.
     */
    private RequestBody generateRequestBody(String bid, String courseId, String subtaskid, ArrayList<CourseProgressTemplate.SpeakModel> lists) {
        CourseProgressTemplate template = new CourseProgressTemplate();
        template.bid = bid;
        template.courseid = courseId;
        template.subtaskid = subtaskid;
        template.speakurl = lists;
        String json = JsonHelper.toJson(template);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    /**
     * index walks positions in audioLists; unreadable or empty paths are skipped by recursing to
     * the next position, and a readable one is uploaded, after which onSucceed calls back here
     * with index + 1.
     */
    private void checkContinueUpload(int index, String cid, String subkey) {
        final int QINIU_URL_TOT = qiniuUrls.size();
        int PATH_TOT = audioLists.size();
        // With no local recordings, existing uploaded URLs go straight to the server; with
        // neither, the sub task just ends.
        if (PATH_TOT == 0) {
            if (QINIU_URL_TOT > 0) {
                requestServerIfUploadComplete(cid, subkey);
                return;
            } else {
                exitSubCourse();
            }
        } else {
            if (index < PATH_TOT) {
                final int audioIndex = audioLists.keyAt(index);
                final String path = audioLists.get(audioIndex);
                boolean canOpen = !TextUtils.isEmpty(path) && FileUtils2.canOpen(path);
                if (canOpen) {
                    this.doUploadAudio(index, path, cid, subkey);
                } else {
                    checkContinueUpload(index + 1, cid, subkey);
                    return;
                }
            }
        }
        if (mSpeechView != null) {
            // Progress counts finished positions; with 4 paths, index 3 gives 75 and index 4 gives
            // 100, which triggers the server post, so the post only happens while the view is
            // attached.
            int progress = (int) (((float) index / PATH_TOT) * 100);
            mSpeechView.onUpLoadProgress(progress);
            if (progress == 100) {
                requestServerIfUploadComplete(cid, subkey);
            }
        }
    }

    /**
     * Upload context saved by doUploadAudio because the uploader success callback only carries the
     * URL.
     */
    private String mCourseId;
    private String mSubTaskid;
    private int mIndex;

    /**
     * Stores the position and ids for onSucceed, then uploads the file with a new uploader each
     * time.
     */
    private void doUploadAudio(int index, String audioPath, String cid, String subkey) {
        mIndex = index;
        mCourseId = cid;
        mSubTaskid = subkey;
        QiniuUploader uploader = new QiniuUploader();
        uploader.upload(5, audioPath, this);
    }

    /**
     * Only download_type 3 events, the value startDownloadVideo sends, reach the view.
     */
    @Override
    public void onDownloadTaskAdded(String id, String url, int download_type) {
        if (download_type == 3) {
            if (mSpeechView != null) {
                mSpeechView.onStartDownloadVideo();
            }
        }
    }

    @Override
    public void onDownloadTaskComplete(String id, String url, String full_path, int download_type) {
        if (download_type == 3) {
            if (mSpeechView != null) {
                // Caches the file path under the video id, and only while the view is attached.
                KeyValueCache.getInstance().put(id, full_path);
                mSpeechView.onDownloadVideoSuccess(full_path);
            }
        }
    }

    @Override
    public void onDownloadTaskProgress(String id, String url, int download_type, long progress) {
        if (download_type == 3) {
            if (mSpeechView != null) {
                // Progress arrives as a long and is narrowed to int for the view.
                mSpeechView.onDownloadVideoProgress((int) progress);
            }
        }
    }

    @Override
    public void onDownloadTaskError(String id, String url, int download_type, int err_type) {
        if (download_type == 3) {
            if (mSpeechView != null) {
                mSpeechView.onDownloadVideoFailed();
            }
        }
    }

    @Override
    public void onDownloadTaskStop(String id, String url, int download_type) {
    }

    /**
     * Waits 400 ms before showing the finish dialog; when it is dismissed the sub task ends and a
     * 4114 event is posted with the server data and sub task id.
     */
    private void showCourseFinishAnimDialog(final UnitDataTemplate unitDataTemplate, final String subtaskid) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                // The view may have been cleared during the delay, in which case no dialog is
                // shown.
                if (mSpeechView != null) {
                    CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(mSpeechView.getFragmentMgr());
                    courseFinishAnimDlg.setShowProgress(false);
                    courseFinishAnimDlg.show(mSpeechView.getFragmentMgr());
                    courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                        @Override
                        public void onDismiss() {
                            exitSubCourse();
                            RxBus.getInstance().post(new UnitEvent(4114, unitDataTemplate, subtaskid));
                        }
                    });
                }
            }
        }, 400);
    }

    /*
     * 开始视频跟读监听
     */
    private void startRepeatTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                checkSentenceEnd();
            }

            // When the sentence end is reached, playback jumps back to posA and pauses, then the
            // view is told to start recording; the task keeps polling until replaced or stopped.
            private void checkSentenceEnd() {
                if (videoMediaPlayer != null) {
                    if (onSentenceEnd()) {
                        videoMediaPlayer.seekTo(posA);
                        videoMediaPlayer.pause();
                        if (mSpeechView != null) {
                            mSpeechView.onVideoPlayPaused();
                            mSpeechView.onStartVideoRecord();
                        }
                    }
                }
            }
        };
        // Polls every 55 units from time 0 on the Timer's own thread, not the Handler thread. The
        // previous call's task was cancelled above.
        mTimer.schedule(mTimerTask, 0, 55);
    }

    /**
     * Returns true once the position reaches posB minus 110; with posB 3000, positions 2890 and
     * later count as ended.
     */
    private boolean onSentenceEnd() {
        boolean onEnd = false;
        if (null != videoMediaPlayer) {
            int pos = videoMediaPlayer.getCurrentPos();
            if (pos >= (posB + ESTIMATED_VALUE)) {
                onEnd = true;
            }
        }
        return onEnd;
    }

    /**
     * Cancels both the timer thread and the task and nulls them so the next startRepeatTimer
     * builds a new Timer.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * A later score for the same sentence replaces the earlier one.
     */
    public void putScores(String score, int currentIndex) {
        mScores.put(currentIndex, score);
    }

    /**
     * Assigns indices 0 to n-1 in list order; ids are stored for every sentence, URLs and scores
     * only when non-empty; existing entries are not cleared first, so a second call overlays the
     * first.
     */
    public void initContainer(ArrayList<SpeakModelTemplate.VideoSentence> lists) {
        totalSentencs = lists.size();
        int index = 0;
        for (SpeakModelTemplate.VideoSentence item : lists) {
            String url = item.audiourl;
            String rid = item._id;
            index_id_map.put(index, rid);
            if (!TextUtils.isEmpty(url)) {
                qiniuUrls.put(index, url);
            }
            if (!TextUtils.isEmpty(item.score)) {
                putScores(item.score, index);
            }
            index += 1;
        }
    }

    /**
     * Maps the finished position back to its sentence key, stores the URL over any earlier one,
     * and continues the chain; the bounds check stops the chain if the lists were emptied
     * meanwhile, as onBackPressed does.
     */
    @Override
    public void onSucceed(String urlRet) {
        if (mIndex >= audioLists.size()) {
            return;
        }
        int index = audioLists.keyAt(mIndex);
        qiniuUrls.put(index, urlRet);
        checkContinueUpload(mIndex + 1, mCourseId, mSubTaskid);
    }

    /**
     * This overload is ignored; the chain continues only through the single-argument onSucceed.
     */
    @Override
    public void onSucceed(String urlRet, String key) {

    }

    /**
     * Shows a system message and reports failure; the chain stops here, so later files are not
     * uploaded and no server post follows.
     */
    @Override
    public void onFailed() {
        SystemMsgService.show("录音上传失败");
        if (mSpeechView != null) {
            mSpeechView.onUpLoadFailed();
        }
    }

    /**
     * Per-file upload progress is ignored; the view only sees per-file steps from
     * checkContinueUpload.
     */
    @Override
    public void onProgress(int progress) {

    }
}
