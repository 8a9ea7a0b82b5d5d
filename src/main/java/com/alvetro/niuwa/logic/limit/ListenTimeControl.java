/*
 * Tracks a listening-time allowance whose state lives in preferences: a limit in minutes, the
 * milliseconds already played, and a session timestamp. In that timestamp, -1 means control is
 * off, 0 means it is on but paused, and a positive value is when the current listening stretch
 * began. setTimeControlOn switches control on or off, and resume and pause open and close a
 * stretch, folding its elapsed time into the played total. getRemainingSeconds and isTimeUp derive
 * what is left. Several methods reread preferences first, so the fields act as a cache of the
 * stored values.
 */
package com.alvetro.niuwa.logic.limit;

import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class ListenTimeControl {
    /**
     * TIME_LABELS and TIME_OPTIONS are parallel arrays: the label at index i is shown for the
     * minute value at index i.
     */
    public static final String[] TIME_LABELS = {"5分钟", "10分钟", "15分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟",};
    public static final int[] TIME_OPTIONS = {5, 10, 15, 20, 30, 40, 50, 60};
    private static final String TAG = ListenTimeControl.class.getSimpleName();
    private static ListenTimeControl INSTANCE = new ListenTimeControl();
    private int limitMinutes;
    private int playedMillis;// milliseconds listened
    private boolean running;
    private long startTimestamp;//start timestamp of every listening session
    private ListenTimeControl() {
    }

    public static ListenTimeControl getInstance() {
        return INSTANCE;
    }

    public void reload() {
        // The String constant TAG serves as the class-wide lock for reload, setCtrlTime,
        // setTimeControlOn and isTimeUp; pause and resume do not take it.
        synchronized (TAG) {
            loadState();
        }
    }

    public void pause() {
        // refreshRunning rereads the stored timestamp first, so a stretch counts only when control
        // is on and a stretch is open. Example: start 1000 and now 61000 add 60000 ms to
        // playedMillis.
        if (refreshRunning() && startTimestamp > 0) {
            long currentTimestamp = System.currentTimeMillis();
            playedMillis += (currentTimestamp - startTimestamp);
            startTimestamp = 0;
            // Storing 0 marks control as on but paused, so the next resume opens a new stretch
            // instead of double counting this one.
            PrefsUtils.putLongSync("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", startTimestamp);
            PrefsUtils.putIntAsync("PREFS_KEY_AUDIO_CUR_TIME_RECORD", playedMillis);
        }
    }

    public void resume() {
        loadState();
        // A stretch that is already open keeps its original start, and when control is off (-1)
        // nothing is started.
        if (refreshRunning() && startTimestamp == 0) {
            startTimestamp = System.currentTimeMillis();
            PrefsUtils.putLongSync("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", startTimestamp);
        }
    }

    public int getCtrlTime() {
        // With nothing stored, the limit defaults to TIME_OPTIONS[1], which is 10 minutes.
        limitMinutes = PrefsUtils.getInt("PREFS_KEY_AUDIO_CTRL_TIME", TIME_OPTIONS[1]);
        return limitMinutes;
    }

    public void setCtrlTime(int timeValue) {
        synchronized (TAG) {
            limitMinutes = timeValue;
            PrefsUtils.putIntSync("PREFS_KEY_AUDIO_CTRL_TIME", timeValue);
        }
    }

    public String getCtrlLabel() {
        int lstValue = getCtrlTime();
        for (int index = 0; index < TIME_OPTIONS.length; index++) {
            if (lstValue == TIME_OPTIONS[index]) {
                return TIME_LABELS[index];
            }
        }
        // A stored value that is not among TIME_OPTIONS falls back to the first label.
        return TIME_LABELS[0];
    }

    public int getRemainingSeconds() {
        loadState();
        int res = 0;
        // When control is off, the full allowance is reported, for example 10 minutes gives 600
        // seconds.
        if (startTimestamp < 0) {
            res = getCtrlTime() * 60;
        } else if (startTimestamp == 0) {
            // Paused case, for example a 10-minute limit with 450000 ms played gives 600000 -
            // 450000 = 150000 ms, which is 150 seconds. Zero or a negative result leaves 0.
            int remains = limitMinutes * 60 * 1000 - playedMillis;
            if (remains > 0) {
                res = remains / 1000;
            }
        } else {
            // Running case, which also counts the open stretch's live elapsed time on top of the
            // stored played total.
            int remains = (int) (limitMinutes * 60 * 1000 - (playedMillis + (System.currentTimeMillis() - startTimestamp)));
            if (remains > 0) {
                res = remains / 1000;
            }
        }
        return res;
    }

    public boolean refreshRunning() {
        startTimestamp = PrefsUtils.getLong("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", -1L);
        // Both 0 (paused) and a positive timestamp count as running; only -1 means off.
        running = startTimestamp != -1;
        return running;
    }

    public void setTimeControlOn(boolean isOn) {
        synchronized (TAG) {
            // The played total is reset only on an off-to-on transition, judged by the in-memory
            // running flag set by the last load or toggle.
            if (!running && isOn) {
                playedMillis = 0;
                PrefsUtils.putIntAsync("PREFS_KEY_AUDIO_CUR_TIME_RECORD", playedMillis);
            }
            Map<String, Object> values = new HashMap<>();
            if (isOn) {
                startTimestamp = System.currentTimeMillis();
                values.put("Value", getCtrlTime());
            } else {
                startTimestamp = -1;
                values.put("Value", "unlimited");
            }
            // The analytics event fires only when the state actually changes, not when the same
            // state is set again.
            if ((!running && isOn) || (running && !isOn)) {
                AnalyticsTracker.getInstance().trackEvent("Listen Time Control", values);
            }
            PrefsUtils.putLongSync("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", startTimestamp);
            running = isOn;
        }
    }

    public boolean isTimeUp() {
        synchronized (TAG) {
            int remainingSeconds = getRemainingSeconds();
            return remainingSeconds <= 0;
        }
    }

    private void loadState() {
        getCtrlTime();
        playedMillis = PrefsUtils.getInt("PREFS_KEY_AUDIO_CUR_TIME_RECORD", 0);
        // A timestamp that was never stored reads as -1, which means control is off.
        startTimestamp = PrefsUtils.getLong("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", -1L);
        running = startTimestamp != -1;
    }
}
