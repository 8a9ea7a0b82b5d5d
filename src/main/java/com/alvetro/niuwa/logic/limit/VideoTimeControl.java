/*
 * Enforces a daily video-watching allowance. Its stored state is a limit in minutes, an on/off
 * switch, the seconds watched today and the time of the last record. recordWatchTime adds seconds
 * to today's total and starts a new total when the last record falls on another calendar date.
 * isLimitReached compares that total with the limit. refreshSettings raises a stored limit of 25,
 * 35, 45 or 55 by five minutes, then reloads and clears the count if the day has changed.
 * recordWatchTime, refreshSettings, saveLastTimestamp and isLimitReached reread preferences under
 * a lock on TAG before acting.
 */
package com.alvetro.niuwa.logic.limit;

import com.alvetro.niuwa.common.util.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class VideoTimeControl {
    /**
     * Parallel arrays pairing each label with its minute value by index.
     */
    public static final String[] VIDEO_TIME_LABELS = {"5分钟", "10分钟", "15分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟",};
    public static final int[] VIDEO_TIME_OPTIONS = {5, 10, 15, 20, 30, 40, 50, 60};
    /**
     * A second pair of parallel arrays, where index 0 pairs the unset label with the value 0.
     */
    public static final String[] VIDEO_LABELS_WITH_UNSET = {"未设置", "5分钟", "10分钟", "15分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟"};
    public static final int[] VIDEO_OPTION_VALUES = {0, 5, 10, 15, 20, 30, 40, 50, 60};
    private static VideoTimeControl INSTANCE = new VideoTimeControl();
    /**
     * These values must stay in ascending order because refreshSettings looks them up with
     * Arrays.binarySearch.
     */
    private static final int[] REMIND_MINUTES = new int[]{25, 35, 45, 55};
    private static final String TAG = VideoTimeControl.class.getSimpleName();
    private int watchedToday;
    private boolean enabled;
    private int ctrlMinutes;
    private long lastRecordTimestamp;
    private boolean practiseMode;

    private VideoTimeControl() {
    }

    public static VideoTimeControl getInstance() {
        return INSTANCE;
    }

    public void refreshSettings() {
        synchronized (TAG) {
            int lastCtrlTime = getCtrlTime();
            // Example: a stored 25 becomes 30, and 55 becomes 60, so the limit lands on a value
            // listed in VIDEO_TIME_OPTIONS.
            if (Arrays.binarySearch(REMIND_MINUTES, lastCtrlTime) >= 0) {
                setCtrlTime(lastCtrlTime + 5);
            }
            loadState();
            // This relies on lastRecordTimestamp having just been refreshed by loadState on the
            // line before.
            resetDailyIfNewDay();
        }
    }

    public void addWatchTime(long seconds) {
        if (isTimeControlOn()) {
            // Seconds arrive as a long and are narrowed to int, and nothing is counted while
            // control is off.
            recordWatchTime((int) seconds);
        }
    }

    public void recordWatchTime(int seconds) {
        synchronized (TAG) {
            long currentMillis = System.currentTimeMillis();
            // Days are compared as yyyy-MM-dd strings formatted in the device's default time zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            String curTsStr = sf.format(currentMillis);
            loadState();
            // With no record yet, the timestamp 0 formats to the epoch date, so the first record
            // always starts a fresh total.
            String lastTsStr = sf.format(lastRecordTimestamp);
            // Example: 300 seconds stored and 60 more on the same date give 360; on a new date the
            // total restarts at 60.
            if (curTsStr != null && curTsStr.equalsIgnoreCase(lastTsStr)) {
                watchedToday += seconds;
                PrefsUtils.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", watchedToday);
            } else {
                watchedToday = seconds;
                PrefsUtils.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", watchedToday);
            }
            lastRecordTimestamp = currentMillis;
            PrefsUtils.putLongSync("PREFS_KEY_VIDEO_RECORD_LST_TS", lastRecordTimestamp);
        }
    }

    public void saveLastTimestamp() {
        synchronized (TAG) {
            long currentMillis = System.currentTimeMillis();
            loadState();
            resetDailyIfNewDay();
            // Updates the timestamp, clearing the count first on a new day. A later
            // recordWatchTime on the same day adds to the existing count.
            PrefsUtils.putLongSync("PREFS_KEY_VIDEO_RECORD_LST_TS", currentMillis);
        }
    }

    public void resetDailyIfNewDay() {
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String curTsStr = sf.format(currentMillis);
        String lastTsStr = sf.format(lastRecordTimestamp);
        // Only the count is cleared here; the stored timestamp is left for the caller to update.
        if (curTsStr != null && !curTsStr.equalsIgnoreCase(lastTsStr)) {
            watchedToday = 0;
            PrefsUtils.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", watchedToday);
        }
    }

    public void setCtrlTime(int timeValue) {
        synchronized (TAG) {
            ctrlMinutes = timeValue;
            PrefsUtils.putIntSync("PREFS_KEY_VIDEO_CTRL_TIME", timeValue);
        }
    }

    public boolean isTimeControlOn() {
        enabled = PrefsUtils.getBoolean("PREFS_KEY_IS_VIDEO_CTRL_TIME_ON", false);
        return enabled;
    }

    public void setTimeControlOn(boolean isOn) {
        synchronized (TAG) {
            enabled = isOn;
            PrefsUtils.putBooleanSync("PREFS_KEY_IS_VIDEO_CTRL_TIME_ON", enabled);
        }
    }

    public boolean isLimitReached() {
        synchronized (TAG) {
            loadState();
            // Example: a 15-minute limit means 900 seconds, so a total of 900 or more is reached.
            // When control is off or the limit is 0, the limit never counts as reached.
            if (enabled && ctrlMinutes > 0 && watchedToday >= (ctrlMinutes * 60)) {
                return true;
            }
            return false;
        }
    }

    public int getCtrlTime() {
        // With nothing stored, the limit defaults to VIDEO_TIME_OPTIONS[2], which is 15 minutes.
        ctrlMinutes = PrefsUtils.getInt("PREFS_KEY_VIDEO_CTRL_TIME", VIDEO_TIME_OPTIONS[2]);
        return ctrlMinutes;
    }

    public String getCtrlLabel() {
        int lstValue = getCtrlTime();
        for (int index = 0; index < VIDEO_TIME_OPTIONS.length; index++) {
            if (lstValue == VIDEO_TIME_OPTIONS[index]) {
                return VIDEO_TIME_LABELS[index];
            }
        }
        // A stored value outside VIDEO_TIME_OPTIONS falls back to the label paired with 10
        // minutes.
        return VIDEO_TIME_LABELS[1];
    }

    public String getCtrlDisplay() {
        if (isTimeControlOn()) {
            int lstValue = getCtrlTime();
            for (int index = 0; index < VIDEO_OPTION_VALUES.length; index++) {
                if (lstValue == VIDEO_OPTION_VALUES[index]) {
                    return VIDEO_LABELS_WITH_UNSET[index];
                }
            }
        }
        // When control is off, or the stored value is not in VIDEO_OPTION_VALUES, the unset label
        // at index 0 is shown.
        return VIDEO_LABELS_WITH_UNSET[0];
    }

    private void loadState() {
        getCtrlTime();
        watchedToday = PrefsUtils.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
        lastRecordTimestamp = PrefsUtils.getLong("PREFS_KEY_VIDEO_RECORD_LST_TS", 0L);
        enabled = PrefsUtils.getBoolean("PREFS_KEY_IS_VIDEO_CTRL_TIME_ON", false);
    }

    /**
     * Practise mode is kept only in memory and is never written to preferences.
     */
    public void setPractiseMode(boolean isPractise) {
        practiseMode = isPractise;
    }

    public boolean isPractiseMode() {
        return practiseMode;
    }
}
