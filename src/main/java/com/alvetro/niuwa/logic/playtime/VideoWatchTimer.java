/*
 * Measures how long a video plays between start and stop and reports the total through reportWatch
 * to analytics, a preferences total and per-record progress. The shared instance keeps one open
 * span in startTime, -1 when none, plus accumulated time in elapsedMillis. Pause and suspend both
 * close the span, but only suspend sets paused, which lets stop report time when no span is open.
 * A total is reported only when strictly between 0 and 1,200,000 ms.
 */
package com.alvetro.niuwa.logic.playtime;

import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.bulk.BulkProgressStore;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.body.ProgressReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class VideoWatchTimer {
    private static final String TAG = VideoWatchTimer.class.getSimpleName();

    private static VideoWatchTimer instance = new VideoWatchTimer();
    long startTime = -1;
    long lastTick;
    long elapsedMillis;
    private long durationSeconds;

    private String videoName;
    private String source;
    private String recordId;
    private boolean paused = false;

    private VideoWatchTimer() {
    }

    public static VideoWatchTimer getInstance() {
        synchronized (VideoWatchTimer.class) {
            if (instance == null) {
                instance = new VideoWatchTimer();
            }

            return instance;
        }
    }

    public void start(String videoName, String source, String recordId) {
        paused = false;
        startTime = System.currentTimeMillis();
        this.videoName = videoName;
        this.source = source;
        this.recordId = recordId;
    }

    /**
     * Closes the span without setting paused, so a stop with no new start reports nothing and the
     * time stays in elapsedMillis; start does not clear it, so it joins the next span's total.
     */
    public void pause() {
        if (startTime != -1) {
            lastTick = System.currentTimeMillis();
            elapsedMillis += lastTick - startTime;
            startTime = -1;
        }
    }

    /**
     * Sets paused so that stop still reports the accumulated time. Like pause, it is guarded by
     * startTime, so a repeated suspend adds nothing.
     */
    public void suspend() {
        paused = true;
        if (startTime != -1) {
            lastTick = System.currentTimeMillis();
            elapsedMillis += lastTick - startTime;
            startTime = -1;
        }
    }

    public void stop(String recordId) {
        lastTick = System.currentTimeMillis();
        // Zeroed first so getDurationSeconds reads 0 unless this call reports.
        durationSeconds = 0;
        if (startTime != -1) {
            elapsedMillis += lastTick - startTime;
            // Example: 90,000 ms reports 90 seconds and sets elapsedMillis to -1, which also stops
            // the paused branch from reporting twice.
            if (elapsedMillis < 1200000 && elapsedMillis > 0) {
                reportWatch(recordId, elapsedMillis);
                elapsedMillis = -1;
                startTime = -1;
            }
        }

        if (paused) {
            if (elapsedMillis < 1200000 && elapsedMillis > 0) {
                reportWatch(recordId, elapsedMillis);
                elapsedMillis = -1;
                startTime = -1;
            }
        }

        // Twenty minutes or more is discarded, and startTime -1 closes any span left open.
        if (elapsedMillis >= 1200000) {
            elapsedMillis = 0;
            startTime = -1;
        }
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    private void reportWatch(String recordId, long dur) {
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (dur != -1) {
            Map<String, String> map = new HashMap<>();
            map.put("Video_name", videoName);
            map.put("Source", source);
            MobclickAgent.onEventValue(AppContext.getContext(), "Watch", map, (int) dur);
        }
        //指标提供到秒
        long seconds = dur / 1000;
        durationSeconds = seconds;

        int dur_total = PrefsUtils.getInt("KEY_WATCH_TOTAL_TIME", 0);
        // With 90 seconds watched and a stored total of 600, 690 is stored.
        PrefsUtils.putIntAsync("KEY_WATCH_TOTAL_TIME", (int) seconds + dur_total);

        if (!TextUtils.isEmpty(babyId) && !TextUtils.isEmpty(recordId)) {
            // Under 5 seconds counts locally only. The recordId argument gates the report, while
            // the id sent or queued is the one given to start.
            if (seconds >= 5) {
                if (NetworkUtil.isNetworkAvailable()) {
                    ProgressReporter.getInstance().reportProgress(this.recordId, "videos", seconds);
                } else {
                    // save for bulk report
                    if (!TextUtils.isEmpty(this.recordId) && !TextUtils.isEmpty(babyId)) {
                        BulkProgressStore.getInstance().addProgressPart(babyId, "videos", this.recordId, seconds, "" + System.currentTimeMillis());
                    }
                }
            }
        }
    }
}
