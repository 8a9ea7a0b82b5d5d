/*
 * Runs one speaking exercise and turns recorder callbacks into score reports. Item 0 of the
 * SpeakWidget supplies the sentence, language and pronunciation, and a ChiShenRecorderWrapper does
 * the recording. Results arrive in onRun as JSON and are posted through mHandler to the thread
 * that built the controller. Each result ends in checkResultList, which stores the score and tells
 * the InteractListener which result id matches it. A successful evaluation also uploads the wave
 * file, and onSucceed then reports the stored score with the file URL. startRecord clears the
 * timeOut and stopped flags, the stop paths set them, and InterSpeakView reads them to refuse
 * restarts.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.widget.NoticeDialogFragment;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.http.entity.InteractSpeakItem;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.json.Pronunciation;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.niuwa.module.speak.util.XmlResultParser;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SpeakViewCtrlr implements QiniuUploader.UploadListener, ChiShenRecorderWrapper.CallBack {

    public static final String TAG = SpeakViewCtrlr.class.getSimpleName();

    private static final int MAX_RECORD_DUR = 60000;

    private ISpeakView mSpeakView;
    /**
     * Set by onDetach. Recorder callbacks return early once it is true.
     */
    boolean isDetached = false;

    private Context mContext;

    private SpeakWidget mSpeakWidget;

    private InteractSpeakItem mCurrentSpeakItem;

    private String mRecSentence;
    private String mLanguage;
    private Pronunciation mPronunciation;

    /**
     * Score of the latest evaluation. It is kept until the upload finishes so onSucceed can report
     * it.
     */
    private float mTotalScore;

    private long mRecDuration = MAX_RECORD_DUR;

    private int mResultCount;
    private HashMap<String, String> mPossibleResultMap;
    private ArrayList<InteractSpeakItem> mItems;

    private SoundPlayer mSoundPoolWrapper;
    private final int mTappingSoundId;
    private final ChiShenRecorderWrapper mChiShenRecorder;
    private InteractListener mInteractListener;

    private boolean timeOut = false; // 超时
    private boolean stopped = false;
    /**
     * False while the window lacks focus. Posted result handling is skipped then.
     */
    private boolean isFocused = true;
    private String mFolderName;
    private Handler mHandler;

    /**
     * Requires a speakWidget with at least one item. mContext is kept as given because onRun and
     * onInitFailed show dialogs only when it is a FragmentActivity.
     */
    public SpeakViewCtrlr(Context context, ISpeakView aView, SpeakWidget speakWidget) {
        this.mContext = context;
        this.mSpeakView = aView;
        this.mSpeakWidget = speakWidget;
        mChiShenRecorder = new ChiShenRecorderWrapper(mContext.getApplicationContext());
        mChiShenRecorder.setCallBack(this);
        mResultCount = mSpeakWidget.resultCount;
        mPossibleResultMap = mSpeakWidget.resultMapping;
        mItems = mSpeakWidget.items;
        mRecSentence = mItems.get(0).content;
        mLanguage = mItems.get(0).language;
        mPronunciation = mItems.get(0).pronunciation;

        mSoundPoolWrapper = new SoundPlayer(mContext);
        mTappingSoundId = mSoundPoolWrapper.loadSound(R.raw.tapping);

        mHandler = new Handler();
    }

    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }

    /**
     * mChiShenRecorder is final and assigned in the constructor, so the flags are reset on every
     * call.
     */
    public void startRecord() {
        if (mChiShenRecorder != null) {
            mChiShenRecorder.startRecordByChiShen(mRecSentence, mFolderName, mPronunciation);
            timeOut = false;
            stopped = false;
        }
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public boolean hasStopped() {
        return stopped;
    }

    public void stopRecordWhenTimeout() {
        // Sets timeOut so InterSpeakView refuses a restart. Unlike stopRecord, this path does not
        // call onStopInteract.
        timeOut = true;
        stopChiShenRecord();
        stopped = true;
        if (mInteractListener != null) {
            mInteractListener.resetShowSpeakFlag(false);
        }
    }

    private void stopChiShenRecord() {
        if (mChiShenRecorder != null) {
            mChiShenRecorder.stopRecordByChiShen();
        }
        if (mSpeakView != null) {
            // Also resets the view's volume display to level 0.
            mSpeakView.changeVolumeIcon(0);
        }
    }

    public void stopRecord() {
        stopChiShenRecord();
        stopped = true;
        if (mInteractListener != null) {
            mInteractListener.onStopInteract();
            mInteractListener.resetShowSpeakFlag(false);
        }
    }

    /**
     * Returns 0 for empty input, a null parse or a rejected result; otherwise it returns the
     * parsed total score.
     */
    private float parseResultGetScore(String aRawResult) {
        // parse result
        float totalScore = 0.0f;
        if (!TextUtils.isEmpty(aRawResult)) {
            XmlResultParser parser = new XmlResultParser();
            Result result = parser.parse(aRawResult);
            if (result != null && !result.is_rejected) {
                totalScore = result.total_score;
            }
        }
        return totalScore;
    }

    /**
     * The score is stored for the upload. With no mapping it reports -1 and "default". Otherwise
     * the score is truncated: 85.7 reports 85 and the id under key "3". A missing or empty id
     * becomes "default".
     */
    private void checkResultList(float score) {
        // onSucceed later reports this value.
        mTotalScore = score;
        if (mPossibleResultMap == null) {
            if (mInteractListener != null) {
                mInteractListener.onScoreAnswer(-1, "default");
            }
        } else {
            String resultId = getJumpIdByScore(mTotalScore);
            if (mInteractListener != null) {
                mInteractListener.onScoreAnswer((int) mTotalScore, TextUtils.isEmpty(resultId) ? "default" : resultId);
            }
        }
    }

    private void doUploadAudio(String file) {
        // The outcome comes back through the UploadListener methods below, with this object as the
        // listener.
        new QiniuUploader().upload(5, file, this);
    }



    /**
     * Reverse lookup: returns the first key whose value equals score, in HashMap iteration order,
     * which is unspecified. Null values are skipped, and no match gives null.
     */
    private String getMatchedResultJumpId(String score) {
        Set<Map.Entry<String, String>> entries = mPossibleResultMap.entrySet();
        if (entries != null) {
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) continue;
                if (value.equals(score)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Buckets the score by tens from 60: 59.9 gives key "0", 60 gives "1", and 89.99 gives "3".
     * Scores of 90 and above, and NaN, fall through to "4". A missing key yields null, and an
     * exception leaves the empty string.
     */
    private String getJumpIdByScore(float score) {
        String resultId = "";
        try {
            if (mPossibleResultMap == null) {
                resultId = "";
            } else if (score < 60) {
                resultId = mPossibleResultMap.get("0");
            } else if (score >= 60 && score < 70) {
                resultId = mPossibleResultMap.get("1");
            } else if (score >= 70 && score < 80) {
                resultId = mPossibleResultMap.get("2");
            } else if (score >= 80 && score < 90) {
                resultId = mPossibleResultMap.get("3");
            } else {
                resultId = mPossibleResultMap.get("4");
            }
        } catch (Exception e) {
        }
        return resultId;
    }

    public void setInteractListener(InteractListener aListener) {
        this.mInteractListener = aListener;
    }

    public void onDetach() {
        // The flag is set first, so callbacks that arrive while the recorder stops are ignored.
        isDetached = true;
        stopChiShenRecord();
    }

    public void onWindowChanged(boolean hasFocus) {
        // Drops any queued result handling, so a result posted before the focus change is never
        // processed. On focus loss, the recorder also stops and the speak flag is reset.
        mHandler.removeCallbacksAndMessages(null);
        isFocused = hasFocus;
        if (!hasFocus) {
            stopChiShenRecord();
            if (mInteractListener != null) {
                mInteractListener.resetShowSpeakFlag(false);
            }
        }
    }

    @Override
    public void onSucceed(String url) {
        if (mInteractListener != null && mSpeakWidget != null) {
            // Sends the widget type, the id, the uploaded file URL and the stored score truncated
            // to a string, so 85.7 becomes "85".
            mInteractListener.reportInteractScoreToServer(mSpeakWidget.widgetType, mSpeakWidget.id, url, (int) mTotalScore + "");
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onProgress(int percent) {

    }
    @Override
    public void onSucceed(String key, String result) {

    }

    public void playTapingMusic() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.playSound(mTappingSoundId);
        }
    }

    public void releaseMediaPlayer() {
        if (mSoundPoolWrapper != null){
            mSoundPoolWrapper.release(); // if null, it throws exception.
        }
    }

    @Override
    public void onStarted() {
        if (isDetached) return;
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onError() {
        if (mContext == null) return;
        // Shows the record_failed message, and no score is reported on this path.
        SystemMsgService.show(mContext.getResources().getString(R.string.record_failed));
    }

    @Override
    public void onRun(final String result) {
        // Nothing happens unless mContext is a FragmentActivity. Parsing and UI work run in the
        // posted Runnable.
        if (isDetached) return;
        if (mContext instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) mContext;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A result posted while focus was lost is ignored.
                    if (!isFocused) return;
                    float score = 0;
                    RecordTemplete recordTemplete = JsonHelper.fromJson(result, RecordTemplete.class);
                    // A message is a volume update, an error, or a final evaluation.
                    if (recordTemplete.isVolumeCallBack()) {
                        if (mSpeakView != null) {
                            mSpeakView.changeVolumeIcon(recordTemplete.sound_intensity);
                        }
                    } else if (recordTemplete.isErrorResult()) {
                        // Error id 40092 shows the notice dialog instead of a message. Every error
                        // path reports a score of 0 through checkResultList.
                        if ("40092".equals(recordTemplete.errId)) {
                            NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.getInstance(activity.getSupportFragmentManager());
                            noticeDialogFragment.show(activity.getSupportFragmentManager());
                            checkResultList(0);
                        } else {
                            // The concurrency error text gets a fixed message and an analytics
                            // event; other errors show the recorder's own text.
                            if (!TextUtils.isEmpty(recordTemplete.error) && recordTemplete.error.contains("concurrency is full")) {
                                SystemMsgService.show("语音系统忙碌，请再次尝试重新连接！：）");
                                AnalyticsTracker.getInstance().trackEvent("chivox concurrency error");
                            } else {
                                SystemMsgService.show(recordTemplete.error);
                            }
                            checkResultList(0);
                        }
                    } else {
                        int total_score = recordTemplete.result.overall;
                        // processScore turns the overall value into the reported score. The wave
                        // file is uploaded only if it can be opened, and the score stored by
                        // checkResultList is what onSucceed sends afterwards.
                        score = recordTemplete.processScore(total_score);
                        checkResultList(score);
                        boolean canOpen = FileUtils2.canOpen(mChiShenRecorder.getWavePath());
                        if (canOpen) {
                            doUploadAudio(mChiShenRecorder.getWavePath());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onData(byte[] buffer, int length) {
    }

    @Override
    public void onInitFailed() {
        // Recorder setup failed: shows the layout_chishen_init dialog and reports a score of 0,
        // and does so only when the context is a FragmentActivity.
        if (isDetached) return;
        if (mContext instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) mContext;
            FragmentManager fm = activity.getSupportFragmentManager();
            NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.getInstance(fm,
                    R.layout.layout_chishen_init,
                    0.4);
            noticeDialogFragment.show(fm);
            checkResultList(0);

        }
    }
}
