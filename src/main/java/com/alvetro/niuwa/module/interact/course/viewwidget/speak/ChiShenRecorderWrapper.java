/*
 * Records speech to a wav file with AIRecorder while streaming each chunk into the shared engine
 * from ChiShenInstance for cloud evaluation against a reference text or Pronunciation. The
 * recorder callbacks start the engine with a JSON config, feed it and stop it; engine results
 * return through AIEngineCallBack, which stops the recorder on a final result and forwards each
 * valid JSON result to the CallBack. ChiShenInstance must have created its engine before a start,
 * or onInitFailed is reported.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;
import android.text.TextUtils;

import com.chivox.AIEngine;
import com.chivox.android.AIRecorder;
import com.google.gson.Gson;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.Pronunciation;
import com.alvetro.niuwa.services.SystemMsgService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ChiShenRecorderWrapper {
    public static final String TAG = ChiShenRecorderWrapper.class.getSimpleName();

    public static final String CATEGORY_READ_WORD = "en.word.child";
    public static final String CATEGORY_READ_SENTENCE = "en.sent.child";
    public static final String ERROR_ID_DURATION_OVER_LIMIT = "40092";

    private long engine = 0;
    private String userId = "this-is-user-id";

    private AIRecorder recorder = null;


    public interface CallBack {
        void onStarted();

        void onStopped();

        void onError();

        void onData(byte[] buf, int length);

        void onRun(String result);

        void onInitFailed();
    }

    /**
     * Static, so shared by every wrapper: the start time is set when the recorder stops and the
     * end time on each valid engine result.
     */
    private static long waitStartTime;
    private static long waitEndTime;
    public CallBack mCallBack;
    private String mEvluateStr;
    private String mWavePath;
    private Pronunciation mPronunciation;

    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
        @Override
        public void onStarted() {
            // The request part reads mEvluateStr and mPronunciation, so they must be set before
            // the recorder starts, as startRecordByChiShen does.
            byte[] id = new byte[64];
            String cfg = "{" + "\"coreProvideType\": \"cloud\"," + "\"soundIntensityEnable\": 1, " + "\"coreProvideType\": \"cloud\"," + "\"app\": {" +
                    "\"userId\": \"" + userId +
                    "\"}, \"audio\": {" +
                    "\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000}, " +
                    "\"request\": " + getRequestString() +
                    "}";
            AIEngine.aiengine_start(engine, cfg, id, new AIEngineCallBack(ChiShenRecorderWrapper.this), mContext);
            if (mCallBack != null) {
                mCallBack.onStarted();
            }
        }

        @Override
        public void onStopped() {
            AIEngine.aiengine_stop(engine);
            waitStartTime = System.currentTimeMillis();
            if (mCallBack != null) {
                mCallBack.onStopped();
            }
        }

        @Override
        public void onError() {
            if (mCallBack != null) {
                mCallBack.onError();
            }
        }

        @Override
        public void onData(byte[] buf, int length) {
            // The chunk is fed to the engine first. The level is 10 times log10 of the summed
            // squares over the whole buffer divided by length in integer math, e.g. sum 1000 over
            // length 10 gives 100 and 20 dB; an all-zero chunk gives negative infinity.
            AIEngine.aiengine_feed(engine, buf, length);
            long sum = 0;
            for (int i = 0; i < buf.length; i++) {
                sum += buf[i] * buf[i];
            }
            double db = 0;
            if (length > 0) {
                db = 10 * Math.log10(sum / length);
            }
            if (mCallBack != null) {
                mCallBack.onData(buf, length);
            }
        }
    };

    /**
     * Static with a weak reference so the engine holding this callback doesn't keep the wrapper
     * alive; only JSON messages are handled, and 0 is returned for every message.
     */
    static class AIEngineCallBack implements AIEngine.aiengine_callback {
        private WeakReference<ChiShenRecorderWrapper> weakReference;

        public AIEngineCallBack(ChiShenRecorderWrapper chiShenRecorderWrapper) {
            weakReference = new WeakReference<>(chiShenRecorderWrapper);
        }

        @Override
        public int run(byte[] id, int type, byte[] buffer, int size) {
            switch (type) {
                case AIEngine.AIENGINE_MESSAGE_TYPE_JSON:
                    if (weakReference != null && weakReference.get() != null) {
                        String result = new String(buffer, 0, size).trim();

                        try {
                            // throws if the result is not valid JSON
                            new JSONObject(result);
                            // A result without sound_intensity counts as final and stops a
                            // still-running recorder, while intensity updates pass through; text
                            // that isn't valid JSON was already dropped silently by the parse
                            // above.
                            if (weakReference.get().recorder != null &&
                                    weakReference.get().recorder.isRunning()
                                    && !result.contains("sound_intensity")) {
                                weakReference.get().recorder.stop();
                            }
                            long currentTime = System.currentTimeMillis();
                            waitEndTime = currentTime;

                            if (weakReference.get().mCallBack != null) {
                                weakReference.get().mCallBack.onRun(result);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
            return 0;
        }
    }

    /**
     * Example: text hello world with no Pronunciation gives coreType en.sent.child, refText "hello
     * world", rank 100 and attachAudioUrl 1; textMode 1 is added whenever a Pronunciation is set,
     * even alongside text.
     */
    private String getRequestString() {
        StringBuilder requestString = new StringBuilder();
        String categoryStr = calculateCategory(mEvluateStr, mPronunciation);
        String request = "{\"coreType\": \"" + categoryStr +
                "\", " +
                "\"refText\":" + getRefText() +
                ", " +
                "\"rank\": 100" +
                ", " +
                "\"attachAudioUrl\": 1";
        requestString.append(request);
        if (mPronunciation != null) {
            requestString.append(",\"textMode\": 1");
        }
        requestString.append("}");

        return requestString.toString();
    }

    /**
     * Returns MyApplication.speakmode except for a single word with no Pronunciation, which gives
     * 2; e.g. apple gives 2, good morning the app value.
     */
    private int getSpeakMode() {
        int ret = MyApplication.speakmode;
        if (mPronunciation != null) {
            ret = MyApplication.speakmode;
        } else {
            String cetegory = calculateCategory(mEvluateStr);
            if (cetegory.equals(CATEGORY_READ_SENTENCE)) {
                ret = MyApplication.speakmode;
            } else if (cetegory.equals(CATEGORY_READ_WORD)) {
                ret = 2;
            }
        }

        return ret;
    }

    /**
     * Text wins over the Pronunciation: text is quoted and escaped as a JSON string, a
     * Pronunciation is serialized by Gson, and with neither the result is an empty JSON string.
     */
    private String getRefText() {
        String ret = "";
        if (!TextUtils.isEmpty(mEvluateStr)) {
            ret = JSONObject.quote(mEvluateStr);
        } else if (mPronunciation != null) {
            Gson gson = new Gson();
            ret = gson.toJson(mPronunciation);
        } else {
            ret = "\"\"";

        }
        return ret;
    }

    /**
     * Non-empty text decides alone; otherwise two or more word-list entries mean sentence, a
     * single entry is judged by its word's text, and a null or empty list stays word.
     */
    private String calculateCategory(String mEvluateStr, Pronunciation mPronunciation) {
        String ret = CATEGORY_READ_WORD;
        if (!TextUtils.isEmpty(mEvluateStr)) {
            ret = calculateCategory(mEvluateStr);
        } else if (mPronunciation != null && mPronunciation.wordlist != null && mPronunciation.wordlist.size() > 0) {
            if (mPronunciation.wordlist.size() > 1) {
                ret = CATEGORY_READ_SENTENCE;
            } else {
                String word = mPronunciation.wordlist.get(0).word;
                ret = calculateCategory(word);
            }
        }
        return ret;
    }

    /**
     * Splits on single spaces, so " a" gives two parts and counts as a sentence, while "a " gives
     * one part because split drops trailing empties.
     */
    private String calculateCategory(String mEvluateStr) {
        String ret = CATEGORY_READ_WORD;
        if (!TextUtils.isEmpty(mEvluateStr)) {
            String[] strings = mEvluateStr.split(" ");
            if (strings.length > 1) {
                ret = CATEGORY_READ_SENTENCE;
            } else {
                ret = CATEGORY_READ_WORD;
            }
        }
        return ret;
    }

    private Context mContext;

    public ChiShenRecorderWrapper(Context context) {
        mContext = context;
        userId = UserInfoManager.getInstance().getUserId();
        initChiShenEngine();
    }

    public boolean isRunning() {
        return recorder != null ? recorder.isRunning() : false;
    }

    public static final String DEFAULT_STORAGE_PATH = StorageUtils.getStorageDir(
            AppContext.getContext()).getAbsolutePath();

    private void initChiShenEngine() {
        if (recorder == null) {
            recorder = new AIRecorder(mContext);
        }
    }

    /**
     * The first argument is the reference text. The engine is read anew on each call, so one
     * created later by ChiShenInstance is picked up; the recording goes to
     * DEFAULT_STORAGE_PATH/fileName.wav.
     */
    public void startRecordByChiShen(String score, String fileName, Pronunciation pronunciation) {
        mEvluateStr = score;
        mPronunciation = pronunciation;
        engine = ChiShenInstance.getInstance(mContext).getEngine();
        if (engine == 0 || recorder == null) {

            SystemMsgService.show("驰声引擎初始化失败" + "engine:" + engine + "recorder:" + recorder);
            if (mCallBack != null) {
                mCallBack.onInitFailed();
            }
        } else {
            mWavePath = DEFAULT_STORAGE_PATH + "/" + fileName + ".wav";
            recorder.start(mWavePath, recorderCallback);
        }
    }

    public void startRecordByChiShen(String name, String fileName) {
        startRecordByChiShen(name, fileName, null);
    }

    /**
     * Does nothing until a start has read a non-zero engine; the engine itself is stopped in the
     * recorder's onStopped callback.
     */
    public void stopRecordByChiShen() {
        if (engine != 0 && recorder != null) {
            recorder.stop();
        }
    }

    /**
     * initChiShenEngine runs only from the constructor, so after this every start reports
     * onInitFailed and a new wrapper is needed to record again.
     */
    public void releaseRes() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (mCallBack != null) {
            mCallBack = null;
        }
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void removeCallBack() {
        mCallBack = null;
    }

    public String getWavePath() {
        return mWavePath;
    }
}
