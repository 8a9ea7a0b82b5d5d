/*
 * Runs a sentence-by-sentence speaking exercise. It records an answer for each sentence index,
 * plays back the local file or the remote URL, then uploads the local recordings one after another
 * and posts the results as lesson progress. Per-sentence state sits in SparseArrays keyed by
 * sentence index. updateMergeAudio starts the upload chain at position 0, and each upload success
 * callback moves it to the next position. Once every position is handled,
 * requestServerIfUploadComplete sends the uploaded URLs and scores. UI events go to SpeakView, and
 * onDestroy nulls it, so later callbacks skip the view.
 */
package com.alvetro.niuwa.module.speak.presenter;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.QiniuUploader.UploadListener;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.DetailBeanTemplete;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.recorder.audio.AudioRecorder;
import com.alvetro.niuwa.recorder.audio.DefaultAudioRecordConfig;
import com.alvetro.niuwa.recorder.audio.RecordListener;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ParentSpeakPresenter implements UploadListener {

    private static final String TAG = ParentSpeakPresenter.class.getSimpleName();

    private SpeakView mSpeechView;

    /**
     * Local recording paths by sentence index, set through addToAudioList. The upload chain walks
     * this array by position (keyAt), not by key.
     */
    private SparseArray<String> audioLists = new SparseArray<>();
    /**
     * Remote audio URLs by sentence index. Seeded from each sentence's audiourl and overwritten by
     * each new upload. Its keys decide which sentences are posted to the server.
     */
    private SparseArray<String> qiniuUrls = new SparseArray<>();
    /**
     * Scores are kept as strings and parsed with Integer.parseInt when posted; an empty or missing
     * score becomes 0.
     */
    private SparseArray<String> mScores = new SparseArray<>();
    private SparseArray<String> mRealScores = new SparseArray<>();
    /**
     * Sentence _id for each list position, filled by initContainer.
     */
    private SparseArray<String> index_id_map = new SparseArray<>();
    /**
     * Player callbacks report currentIndex, which is the index of the latest play call, not the
     * one active when playback began.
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
        public void onError(int what) {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayError(currentIndex);
            }
        }
    };
    private DefaultAudioRecordConfig mDefaultRecorderConfig;
    private SimpleMediaPlayer audioMediaPlayer;
    private int currentIndex;
    private AudioRecorder audioRecorder;
    /**
     * Set to true only by a stop that ended a running recording; start and cancel reset it to
     * false.
     */
    boolean recordDone;
    private int totalSentencs;
    /**
     * mIndex, mCourseId and mSubTaskid hold the in-flight upload's position and ids, because
     * onSucceed receives only the URL.
     */
    private int mIndex;
    private String mCourseId;
    private String mSubTaskid;

    private Timer mTimer;
    private TimerTask mTimerTask;
    public static final int ESTIMATED_VALUE = -110;
    /**
     * On a recorder error, the view gets the permission-error callback and is asked to cancel the
     * current recording.
     */
    private RecordListener listener = new RecordListener() {
        @Override
        public void onRecordStart(){
            if (mSpeechView != null) {
                mSpeechView.onEncodeStart();
            }
        }

        @Override
        public void onRecordStop(){
            if (mSpeechView != null) {
                mSpeechView.onEncodeEnd();
            }
        }

        @Override
        public void onRecordError(){
            if (mSpeechView != null) {
                mSpeechView.onEncodePermissionError();
                mSpeechView.cancelCurrentAudioRecord();
            }
        }
    };
    /**
     * Bound to the looper of the thread that builds the presenter; it only delays the finish
     * dialog.
     */
    private Handler mHandler = new Handler();

    /**
     * A config for index 0 is built up front, so resetRecordTS and playback see a non-null config
     * before any recording starts.
     */
    public ParentSpeakPresenter(SpeakView mSpeechView) {
        this.mSpeechView = mSpeechView;
        configRecordSetting(0);
        audioMediaPlayer = new SimpleMediaPlayer();
        audioRecorder = new AudioRecorder();
        audioRecorder.setSpeakView(mSpeechView);
        audioRecorder.setRecordListener(listener);
        audioMediaPlayer.setMediaPlayerListener(audioPreparedListener, audioCompleteListener, audioErrorListener);
    }

    /**
     * The config name is user id + "_" + current millis + "_" + index. For user "u1", time 1000
     * and index 3 it is "u1_1000_3", so each take gets a fresh name.
     */
    private void configRecordSetting(int index) {
        String uid = UserInfoManager.getInstance().getUserId();

        String timeStamp = "_" + System.currentTimeMillis() + "_" + index;
        mDefaultRecorderConfig = new DefaultAudioRecordConfig(uid + timeStamp);
    }

    // 返回audio播放时长
    public int getRecordDuration() {
        return audioMediaPlayer != null ? audioMediaPlayer.getDuration() : 0;
    }

    // 返回audio播放位置
    public int getRecordCurrentPos() {
        return audioMediaPlayer != null ? audioMediaPlayer.getCurrentPos() : 0;
    }

    // 返回audio播放状态
    public boolean isRecordPlaying() {
        return audioMediaPlayer != null ? audioMediaPlayer.isPlaying() : false;
    }

    /**
     * If starting throws, the recorder is stopped and the error logged, and the view never gets
     * onAudioRecordStart.
     */
    public void onStartAudioRecord(int index) {
        try {
            startRecord(index);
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

    // start recording
    private void startRecord(int index) throws Exception {
        // A start while already recording does nothing, so the running take and its config are
        // kept.
        if (!audioRecorder.isRecording()) {
            recordDone = false;
            configRecordSetting(index);
            audioRecorder.setConfig(mDefaultRecorderConfig);
            audioRecorder.start();
            // The start time is taken after start() returns; stopRecord subtracts it to get the
            // elapsed time.
            long start = System.currentTimeMillis();
            mDefaultRecorderConfig.setStartTime(start);
        }
    }

    /**
     * Stores the elapsed milliseconds through setRecordSecs and notifies the view, but only if a
     * recording was actually running.
     */
    private void stopRecord(int index) {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            recordDone = true;
            audioRecorder.stop();
            long start = mDefaultRecorderConfig.getStartTime();
            // -1 means no timed recording is active; resetRecordTS writes it.
            if (start != -1L) {
                long end = System.currentTimeMillis();
                long totalRecordTime = end - start;
                mDefaultRecorderConfig.setRecordSecs(totalRecordTime);
            }
            if (mSpeechView != null) {
                mSpeechView.onAudioRecordStop();
            }
        }
        // The start time is reset even when nothing was recording, so a stale start time cannot be
        // measured against later.
        resetRecordTS();
    }

    /**
     * Replaces any earlier path for the same index. Playback prefers this path, and the upload
     * chain sends it.
     */
    public void addToAudioList(int index, String path) {
        audioLists.put(index, path);
    }

    private void resetRecordTS() {
        mDefaultRecorderConfig.setStartTime(-1L);
    }

    /**
     * Stops without storing a duration. The view is told only if a recording was running, and any
     * stored path for the index stays.
     */
    public void cancelAudioRecord(int index) {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            if (mSpeechView != null) {
                mSpeechView.onAudioRecordCancel(index);
            }
            recordDone = false;
            audioRecorder.stop();
        }
        resetRecordTS();
    }

    /**
     * True only when a non-empty path is stored for the index; an empty map or missing key gives
     * false.
     */
    public boolean hasLocalAudioSavePath(int currentIndex) {
        boolean result = false;
        if (audioLists == null || audioLists.size() == 0) {
            result = false;
        } else {
            try {
                String localAudioSavePath = audioLists.get(currentIndex);
                if (!TextUtils.isEmpty(localAudioSavePath)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }

        }
        return result;
    }

    // 停止语音录制
    public void onStopAudioRecord(int index) {
        stopRecord(index);
    }

    /**
     * 录音播放，优先取本地音频，服务端音频.
     */
    public void onStartPlayRecord(int index) {
        // With no local path and no URL for the index, nothing plays and the view is not notified.
        if (mDefaultRecorderConfig != null) {
            String path = audioLists.get(index);
            // Assigned before start so the prepared, complete and error listeners report this
            // index.
            currentIndex = index;
            if (!TextUtils.isEmpty(path)) {
                audioMediaPlayer.start(path);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(index);
                }
            } else {
                String url = qiniuUrls.get(index);
                if (!TextUtils.isEmpty(url)) {
                    audioMediaPlayer.start(url);
                    if (mSpeechView != null) {
                        mSpeechView.onRecordPlayStart(index);
                    }
                }
            }
        }
    }

    /**
     * Uses the caller's path instead of audioLists and falls back to the stored URL when that path
     * is empty.
     */
    public void onStartPlayRecord(String path, int index) {
        currentIndex = index;
        if (!TextUtils.isEmpty(path)) {
            audioMediaPlayer.start(path);
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayStart(index);
            }
        } else {
            String url = qiniuUrls.get(index);
            if (!TextUtils.isEmpty(url)) {
                audioMediaPlayer.start(url);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(index);
                }
            }
        }
    }

    // 停止播放
    public void onStopPlayRecord(int index) {
        audioMediaPlayer.stop();
        if (mSpeechView != null) {
            mSpeechView.onRecordPlayStop(index);
        }
    }

    public void onStopPlayVideo(boolean isNeedShowReplyBtn) {
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayPaused();
        }
    }

    public void onResumePlayVideo() {
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayResume();
        }
    }

    /**
     * Teardown: stops the timer, sends the download intent, releases recorder and player, then
     * empties every per-index map.
     */
    public void onBackPressed() {
        stopTimer();
        cancelDownload();
        audioRecorder.release();
        audioMediaPlayer.onDestroy();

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
        if (mRealScores != null) {
            mRealScores.clear();
        }
    }

    /**
     * Sends DownloadService an ACTION_DOWNLOAD intent with type extra 7; any exception from
     * startService is logged, not thrown.
     */
    private void cancelDownload() {
        Intent videoDownloadIntent = new Intent(AppContext.getContext(), DownloadService.class);
        videoDownloadIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        videoDownloadIntent.putExtra("type", 7);
        try {
            AppContext.getContext().startService(videoDownloadIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Once the view is null, every path that checks it skips its callback, including network
     * results still arriving.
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
     * Tells the view the upload began, then starts the chain at position 0.
     */
    public void updateMergeAudio(String courseid, String subtaskid) {

        if (audioLists != null) {
            if (mSpeechView != null) {
                mSpeechView.onUpLoadStart();
            }
            checkContinueUpload(0, courseid, subtaskid);
        }
    }

    /**
     * Entries are keyed by list position. Ids are always stored, but URLs and scores only when
     * non-empty, and the score goes into both score maps. Maps are not cleared first, so keys from
     * an earlier call that are not overwritten remain.
     */
    public void initContainer(ArrayList<SpeakModelTemplate.VideoSentence> mContainer) {
        totalSentencs = mContainer.size();
        int index = 0;
        for (SpeakModelTemplate.VideoSentence s : mContainer) {
            String audiourl = s.audiourl;
            String sentenceid = s._id;
            index_id_map.put(index, sentenceid);
            if (!TextUtils.isEmpty(audiourl)) {
                qiniuUrls.put(index, audiourl);
            }
            if (!TextUtils.isEmpty(s.score)) {
                putScores(s.score, index);
                putRealScores(s.score, index);
            }
            index++;
        }
    }

    public void putScores(String score, int currentIndex) {
        mScores.put(currentIndex, score);
    }

    public void putRealScores(String score, int currentIndex) {
        mRealScores.put(currentIndex, score);
    }

    public SparseArray<String> getScores() {
        return mScores;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Always returns false.
     */
    public boolean validAudioExist(int index) {
        return false;
    }

    /**
     * Reports both upload success and subtask finish to the view; the request-failure path calls
     * it too.
     */
    private void exitSubCourse() {

        if (mSpeechView != null) {
            mSpeechView.onUpLoadSucceed();
            mSpeechView.onFinishSubTask();
        }

    }

    /**
     * One entry per index that has a URL, keyed by sentence id and in ascending index order. A
     * repeated id replaces the earlier entry, and a non-numeric score makes parseInt throw.
     */
    public Map<String, SectionCompleteTemplete> getSectionCompleteTemplete() {
        Map<String, SectionCompleteTemplete> mSectionScoreMap = new LinkedHashMap<>();
        for (int i = 0; i < qiniuUrls.size(); i++) {
            SectionCompleteTemplete sectionCompleteTemplete = new SectionCompleteTemplete();
            int key = qiniuUrls.keyAt(i);
            String sectionID = index_id_map.get(key);
            sectionCompleteTemplete.sectionID = sectionID;
            sectionCompleteTemplete.url = qiniuUrls.get(key);
            sectionCompleteTemplete.result = TextUtils.isEmpty(mScores.get(key)) ? 0 : Integer.parseInt(mScores.get(key));
            sectionCompleteTemplete.realScore = TextUtils.isEmpty(mRealScores.get(key)) ? 0 : Integer.parseInt(mRealScores.get(key));
            mSectionScoreMap.put(sectionID, sectionCompleteTemplete);
        }
        return mSectionScoreMap;
    }

    /**
     * Builds one detail per URL in ascending index order. The request runs on the io scheduler and
     * returns on the main thread, and it is sent only while the view exists. Adding it to the
     * view's CompositeSubscription lets the view cancel it.
     */
    private void requestServerIfUploadComplete(String courseid, String subtaskid) {
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        ArrayList<DetailBeanTemplete> speakUrls = new ArrayList<>(qiniuUrls.size());

        for (int i = 0; i < qiniuUrls.size(); i++) {
            DetailBeanTemplete model = new DetailBeanTemplete();
            int key = qiniuUrls.keyAt(i);
            model.sectionid = index_id_map.get(key);
            model.url = qiniuUrls.get(key);

            model.score = TextUtils.isEmpty(mScores.get(key)) ? 0 : Integer.parseInt(mScores.get(key));
            model.realscore = TextUtils.isEmpty(mRealScores.get(key)) ? 0 : Integer.parseInt(mRealScores.get(key));

            speakUrls.add(i, model);
        }

        if (mSpeechView != null) {
            mSpeechView.getSubscriptions().add(ApiClient.getInstance().apiService()
                    .postLessonProgress(generateRequestBody(bid, courseid, subtaskid, speakUrls))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<LessonProgressTemplate>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mSpeechView != null) {
                                mSpeechView.onUpLoadFailed();
                            }
                            cancelSubCourse();
                            exitSubCourse();
                        }

                        @Override
                        public void onNext(LessonProgressTemplate loginTemplete) {
                            // Success shows the finish dialog; the exercise exits only when that
                            // dialog is dismissed.
                            if (mSpeechView == null) {
                                exitSubCourse();
                            } else {
                                if (null != mSpeechView) {
                                    showCourseFinishAnimDialog();
                                }
                            }
                        }
                    }));
        }
    }

    private void cancelSubCourse(){
    }

    /**
     * Wraps baby id, course id (as lid), subtask id and the detail list into a ProgressTemplete
     * and sends it as a JSON body.
     */
    private RequestBody generateRequestBody(String bid, String courseId, String subTaskId, ArrayList<DetailBeanTemplete> speakUrls) {
        ProgressTemplete data = new ProgressTemplete();
        data.bid = bid;
        data.lid = courseId;
        data.subtaskid = subTaskId;
        data.detail = speakUrls;
        String json = JsonHelper.toJson(data);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    /**
     * uploadIndex is a position in audioLists. With three recordings, position 0 starts an upload
     * and reports 0, success moves to 1 (33) and then 2 (66). Position 3 matches no branch, so it
     * reports 100 and posts. Unreadable files recurse to the next position and return before
     * reporting. With no recordings and no URLs, exitSubCourse runs, then 0/0f is NaN, which casts
     * to 0, so progress 0 is reported.
     */
    private void checkContinueUpload(int uploadIndex, String courseid, String subtaskid) {
        int size = qiniuUrls.size();
        int toUploadTotal = audioLists.size();
        if (toUploadTotal == 0) {
            // 不管成功与否，优先认为用户录音都有录，且上传完成了。
            if (size > 0) {
                requestServerIfUploadComplete(courseid, subtaskid);
                return;
            } else {
                exitSubCourse();
            }
        } else if (uploadIndex < toUploadTotal) {
            // keyAt turns the position into the sentence index whose path is uploaded.
            int uploadKey = audioLists.keyAt(uploadIndex);
            String path = audioLists.get(uploadKey);
            boolean exist = !TextUtils.isEmpty(path) && FileUtils2.canOpen(path);
            if (exist) {
                doUploadAudio(uploadIndex, path, courseid, subtaskid);
            } else {
                checkContinueUpload(uploadIndex + 1, courseid, subtaskid);
                return;
            }
        }

        // Progress is reported before the upload just started has finished. Without a view, the
        // final post is not sent from here.
        if (mSpeechView != null) {

            float next = uploadIndex / (float) toUploadTotal;
            int progress = (int) (next * 100);
            mSpeechView.onUpLoadProgress(progress);
            if (progress == 100) {
                requestServerIfUploadComplete(courseid, subtaskid);
            }
        }

    }

    /**
     * Only one upload is in flight at a time; the presenter is its listener and reads these fields
     * back in onSucceed.
     */
    private void doUploadAudio(int index, String audioPath, String courseid, String subtaskid) {
        mIndex = index;
        mCourseId = courseid;
        mSubTaskid = subtaskid;
        new QiniuUploader().upload(5, audioPath, this);
    }


    /**
     * Maps the stored position back to its sentence index, so audioLists must not change while an
     * upload is running.
     */
    @Override
    public void onSucceed(String url) {
        int uploadKey = audioLists.keyAt(mIndex);
        qiniuUrls.put(uploadKey, url);
        checkContinueUpload(mIndex + 1, mCourseId, mSubTaskid);
    }

    @Override
    public void onSucceed(String url, String sectionID) {

    }

    /**
     * Shows a message and tells the view the upload failed. The chain stops here with no retry and
     * no progress post.
     */
    @Override
    public void onFailed() {
        SystemMsgService.show("录音上传失败");
        if (mSpeechView != null) {
            mSpeechView.onUpLoadFailed();
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * The dialog appears after 400 ms if the view still exists; dismissing it ends the subtask
     * through exitSubCourse.
     */
    private void showCourseFinishAnimDialog() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                if (null != mSpeechView) {
                    CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(mSpeechView.getFragmentMgr());
                    courseFinishAnimDlg.setShowProgress(false);
                    courseFinishAnimDlg.show(mSpeechView.getFragmentMgr());
                    courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                        @Override
                        public void onDismiss() {
                            exitSubCourse();
                        }
                    });
                }

            }
        }, 400L);
    }

    /**
     * Null checks let this run when nothing was scheduled, and clearing the fields makes repeat
     * calls do nothing.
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

}
