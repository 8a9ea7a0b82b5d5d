/*
 * Measures how long an audio item plays between start and stop, and on stop hands the total to
 * reportListen, which feeds analytics, a running total in preferences and per-record progress. One
 * shared instance holds the timing state: start stamps startTime, suspend folds the open span into
 * elapsedMillis, and stop adds any remaining span and reports. A total is reported only when it
 * lies strictly between 0 and 1,200,000 ms.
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

public class AudioListenTimer {
    private static final String TAG = AudioListenTimer.class.getSimpleName();

    private static AudioListenTimer instance = new AudioListenTimer();
    /**
     * Start of the open span, or -1 when none is open. Before the first start or reset it is 0, so
     * a stop at that point adds the whole epoch time and lands in the discard branch.
     */
    long startTime;
    long lastTick;
    long elapsedMillis;
    private long durationSeconds;

    private String songName;
    private String source;
    private String recordId;
    private boolean paused = false;

    private AudioListenTimer() {
    }

    public static AudioListenTimer getInstance() {
        synchronized (AudioListenTimer.class) {
            if (instance == null) {
                instance = new AudioListenTimer();
            }
            return instance;
        }
    }

    /**
     * Marks all three timing fields as unset with -1.
     */
    public void reset() {
        this.startTime = -1;
        this.lastTick = -1;
        this.elapsedMillis = -1;
    }

    public void start(String songName, String source, String recordId) {
        paused = false;
        startTime = System.currentTimeMillis();
        this.songName = songName;
        this.source = source;
        this.recordId = recordId;

    }

    /**
     * Sets paused even when no span is open, so a later stop still reports whatever elapsedMillis
     * holds.
     */
    public void suspend() {
        paused = true;
        if (startTime == -1) {
            return;
        }
        lastTick = System.currentTimeMillis();
        elapsedMillis += lastTick - startTime;
        startTime = -1;
    }

    public void stop(String recordId) {
        durationSeconds = 0;
        lastTick = System.currentTimeMillis();
        if (startTime != -1) {
            elapsedMillis += lastTick - startTime;
            // Reporting sets elapsedMillis to -1, which keeps the paused branch below from
            // reporting the same time again. Example: 300,000 ms is reported here; 1,500,000 ms is
            // skipped and cleared at the end.
            if (elapsedMillis < 1200000 && elapsedMillis > 0) {
                reportListen(recordId, elapsedMillis);
                elapsedMillis = -1;
                startTime = -1;
            }
        }

        if (paused) {
            if (elapsedMillis < 1200000 && elapsedMillis > 0) {
                reportListen(recordId, elapsedMillis);
                elapsedMillis = -1;
                startTime = -1;
            }
        }

        // Totals of 20 minutes or more are dropped, not reported.
        if (elapsedMillis >= 1200000) {
            elapsedMillis = 0;
            startTime = -1;
        }
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    private void reportListen(String recordId, long dur) {
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (dur != -1) {
            Map<String, String> map = new HashMap<>();
            map.put("Song_name", songName);
            map.put("Source", source);
            MobclickAgent.onEventValue(AppContext.getContext(), "Listen", map, (int) dur);
        }

        //指标提供到秒
        long seconds = dur / 1000;
        durationSeconds = seconds;

        // Adds the whole seconds to a persisted running total; 65,432 ms adds 65.
        int dur_total = PrefsUtils.getInt("KEY_LISTEN_TOTAL_TIME", 0);
        PrefsUtils.putIntAsync("KEY_LISTEN_TOTAL_TIME", (int) seconds + dur_total);

        if (!TextUtils.isEmpty(babyId) && seconds != -1 && !TextUtils.isEmpty(recordId)) {
            // Spans under 5 seconds count toward the local total only. The recordId argument gates
            // this block, but the id sent or queued is the one stored by start.
            if (seconds >= 5) {
                // Online, progress is sent at once; offline it is queued in BulkProgressStore with
                // the current time as a string.
                if (NetworkUtil.isNetworkAvailable()) {
                    ProgressReporter.getInstance().reportProgress(this.recordId, "audios", seconds);
                } else {
                    // save for bulk report
                    if (!TextUtils.isEmpty(this.recordId) && !TextUtils.isEmpty(babyId)) {
                        BulkProgressStore.getInstance().addProgressPart(babyId, "audios", this.recordId, seconds, "" + System.currentTimeMillis());
                    }
                }
            }
        }
    }
}
