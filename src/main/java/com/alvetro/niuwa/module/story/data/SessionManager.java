package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.alvetro.niuwa.MyApplication;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Keeps session, book-open and midpoint-read counters in the "session" shared preferences file.
 * Other classes write to the same file through getStore and the public keys below.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    private static final String PREFERENCES_STORE_NAME = "session";

    /**
     * These key strings are what existing installs already hold. Changing one makes its saved
     * value read as the default (0, false or absent).
     */
    private static final String KEY_SESSION_COUNT = "Ud";             // Number of sessions
    private static final String KEY_SESSION_COUNT_TODAY = "vR";       // Number of sessions today
    private static final String KEY_LAST_SESSION_START = "Tm";        // Date of most recent session start

    private static final String KEY_BOOK_OPEN_COUNT = "Jp";           // Number of book opens
    private static final String KEY_BOOK_OPEN_COUNT_TODAY = "nQ";     // Number of book opens today
    private static final String KEY_LAST_BOOK_OPEN = "xE";            // Date of most recent book open

    private static final String KEY_READ_MIDPOINT_COUNT = "rA";       // Number of book midpoint reads
    private static final String KEY_READ_MIDPOINT_COUNT_TODAY = "Bp"; // Number of book midpoint reads today
    private static final String KEY_LAST_READ_MIDPOINT = "Ty";        // Date of most recent book midpoint read

    private static final String KEY_LAST_SESSION_STOP = "Ne";         // Date of most recent session end
    private static final String KEY_FIRST_USE_DATE = "gZ";            // Date of first ever use

    private static final String KEY_OFFLINE_DISABLED = "cF";          // Are offline books disabled

    private final MyApplication mApplication;
    private final SharedPreferences mStore;

    public static final String KEY_RUN_ONCE = "RO";
    public static final String KEY_SHOW_MAP_INSTRUCTION = "EE";

    public static final String KEY_NOTIFICATIONS_ENABLED = "bM";
    public static final String KEY_NOTIFICATIONS_OVERRIDE = "Oq";
    static final String KEY_SUBSCRIPTION_TYPE = "Tc";
    static final String KEY_SUBSCRIPTION_TEMP_EXPIRY = "bt";
    public static final String KEY_SUBSCRIPTION_WEB_EXPIRY = "Sx";
    static final String KEY_SUBSCRIPTION_PROMO_CODE = "mI";
    static final String KEY_SUBSCRIPTION_PROMO_EXPIRY = "Cg";

    public static final String KEY_ANGRY_MODE_PROXIMITY = "PP";
    public static final String KEY_ANGRY_MODE_SHAKE = "lO";
    public static final String KEY_ANGRY_MODE_ORIENTATION = "Xn";
    public static final String KEY_ANGRY_MODE_MENU = "aD";

    public static final String KEY_REMIND_ENJOYING = "gi";

    public static final String KEY_COLLECT_EMAIL = "fE";
    public static final String KEY_USER_EMAIL = "MM";
    public static final String KEY_USER_PASSWORD = "rR";
    public static final String KEY_RECENT_STORIES = "Ll";

    public static final String KEY_GCM_REGISTRATION_ID = "mr";
    public static final String KEY_GCM_APP_VERSION = "LZ";

    public static final String KEY_BADGE_TOUCHED = "yr";
    public static final String KEY_COLLECTED_EMAIL = "xP";
    public static final String KEY_EVENT_QUEUE = "iG";
    public static final String KEY_ABTEST_PRICE_LATE_APRIL = "Qm";

    public static final String KEY_OFFLINE_MANAGER_STORIES_FIXED = "MQ";

    public static final String KEY_BOOKSHELF_SORT = "jQ";


    public SessionManager(MyApplication application) {
        mStore = getStore(application);
        mApplication = application;
    }

    /**
     * Midnight at the start of the current day in the default time zone. The daily counters are
     * compared against this.
     */
    private static DateTime startOfToday() {
        return new DateTime().withTimeAtStartOfDay();
    }


    /**
     * Get the shared preferences object where session is stored. This will be used by other objects
     * that write to our SessionManager prefs store.
     *
     * @return SharedPreferences object
     */
    public static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences(PREFERENCES_STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get the number of times that the user has opened a book.
     *
     * @return The number of times that a book has been opened.
     */
    public int getBookOpenCount() {
        return mStore.getInt(KEY_BOOK_OPEN_COUNT, 0);
    }

    /**
     * Get the number of times that the user has reached the midpoint of a book.
     *
     * @return The number of times that a book has been read to the midpoint.
     */
    public int getReadMidpointCount() {
        return mStore.getInt(KEY_READ_MIDPOINT_COUNT, 0);
    }

    /**
     * Get the number of times that the user has started a new session.
     *
     * @return The number of sessions started.
     */
    public int getSessionCount() {
        return mStore.getInt(KEY_SESSION_COUNT, 0);
    }

    /**
     * Get the number of times that the user has opened a book today.
     *
     * @return The number of times that a book has been opened today.
     */
    public int getBookOpenCountToday() {
        return getCountIfDateToday(KEY_BOOK_OPEN_COUNT_TODAY, KEY_LAST_BOOK_OPEN);
    }

    /**
     * Get the number of times that the user has read to midpoint today.
     *
     * @return The number of times that a book has been read midpoint today.
     */
    public int getReadMidpointCountToday() {
        return getCountIfDateToday(KEY_READ_MIDPOINT_COUNT_TODAY, KEY_LAST_READ_MIDPOINT);
    }

    /**
     * Get the number of sessions today.
     *
     * @return The number of times that a session has been started today.
     */
    public int getSessionCountToday() {
        return getCountIfDateToday(KEY_SESSION_COUNT_TODAY, KEY_LAST_SESSION_START);
    }

    @Nullable
    private DateTime getDateForKey(String key) {
        // 0 is the default for a missing key, so a stored time of 0 or less also reads as null.
        long rawvalue = mStore.getLong(key, 0);
        return (rawvalue > 0 ? new DateTime(rawvalue) : null);
    }

    /**
     * Returns the count for the specified key if the specified date is today, 0 otherwise.
     *
     * @param countKey Key of count
     * @param dateKey  Key of date
     * @return The count if the date is today, 0 otherwise
     */
    private int getCountIfDateToday(String countKey, String dateKey) {
        DateTime bookDate = getDateForKey(dateKey);
        // A daily count holds only while its date is today. Once the date is before midnight, the
        // stored count reads as 0 without being cleared, and the next increment writes 1 over it.
        // Example: a count of 4 dated 23:50 yesterday reads as 0 at 00:05.
        if (bookDate == null || bookDate.isBefore(startOfToday())) {
            return 0;
        } else {
            return mStore.getInt(countKey, 0);
        }
    }


    /**
     * Starts a session and records the date of first use.
     */
    public void startSession() {
        // Debounce. A stop within the last 15 minutes means the user is resuming the same session,
        // so nothing is counted or tracked. Example: stopped at 10:00, a start at 10:14 is ignored
        // but a start at 10:16 counts. With no stop time recorded (never stopped, or after
        // resetSessionCounters), every start counts.
        DateTime lastSession = getDateForKey(KEY_LAST_SESSION_STOP);
        // If the last session stopped less than 15 minutes ago, don't start a new session
        if (lastSession != null && lastSession.isAfter(new DateTime().minusMinutes(15))) {
            return;
        }

        // Increment the count of total sessions
        int sessionCount = getSessionCount();

        long dateNow = new DateTime().getMillis();
        SharedPreferences.Editor editor = mStore.edit();
        // The first counted session records now as the first-use date.
        if (sessionCount == 0) {
            editor.putLong(KEY_FIRST_USE_DATE, dateNow);
        } else if (getDateForKey(KEY_FIRST_USE_DATE) == null) {
            // We have a session count but no first use date, so fall back to the install date.
            long installDateMillis = mApplication.getInstallDate().getMillis();
            editor.putLong(KEY_FIRST_USE_DATE, installDateMillis);
        }

        editor.putInt(KEY_SESSION_COUNT, sessionCount + 1);

        // Increment the day count of sessions for today
        sessionCount = getSessionCountToday();
        editor.putInt(KEY_SESSION_COUNT_TODAY, sessionCount + 1);

        // Record the start of the session
        editor.putLong(KEY_LAST_SESSION_START, dateNow);

        // apply() updates the in-memory values at once and writes to disk later, so the getters
        // below already return the new counts.
        editor.apply();

        // Update the global analytics instance
        Analytics.INSTANCE.updateSessionCounts(getSessionCount(), getSessionCountToday());

        Analytics.INSTANCE.trackAppOpened();

        mApplication.getOnceManager().runOnceOnFirstLaunchOnly(
                "831809E9-D843-4251-8093-288B0CC82F9F",
                new Runnable() {
                    @Override
                    public void run() {
                        Analytics.INSTANCE.trackAppInstalled();
                    }
                }
        );
    }

    /**
     * Ends the session by recording the time it stopped.
     */
    public void stopSession() {
        SharedPreferences.Editor editor = mStore.edit();
        // startSession's 15-minute check reads this time.
        editor.putLong(KEY_LAST_SESSION_STOP, new DateTime().getMillis());
        editor.apply();
    }

    /**
     * Increments the number of times that a book has been read, today and all time.
     */
    public void incrementBookOpenCount() {
        SharedPreferences.Editor editor = mStore.edit();
        // Both counts are read from stored values, because puts are not visible until apply(). The
        // daily count restarts at 1 when the last open was before today.
        int bookNumber = getBookOpenCount();
        editor.putInt(KEY_BOOK_OPEN_COUNT, bookNumber + 1);
        bookNumber = getBookOpenCountToday();
        editor.putInt(KEY_BOOK_OPEN_COUNT_TODAY, bookNumber + 1);
        editor.putLong(KEY_LAST_BOOK_OPEN, new DateTime().getMillis());
        editor.apply();
    }

    /**
     * Increments the number of times that a book midpoint has been read, today and all time.
     */
    public void incrementMidpointCount() {
        SharedPreferences.Editor editor = mStore.edit();
        // Same rules as incrementBookOpenCount: stored values are read before apply(), and the
        // daily count restarts at 1 on a new day.
        int bookNumber = getReadMidpointCount();
        editor.putInt(KEY_READ_MIDPOINT_COUNT, bookNumber + 1);
        bookNumber = getReadMidpointCountToday();
        editor.putInt(KEY_READ_MIDPOINT_COUNT_TODAY, bookNumber + 1);
        editor.putLong(KEY_LAST_READ_MIDPOINT, new DateTime().getMillis());
        editor.apply();
    }


    @Nullable
    public DateTime getSessionStarted() {
        return getDateForKey(KEY_LAST_SESSION_START);
    }


    /**
     * Get the date of first use, or the epoch if none has been recorded.
     *
     * @return Date of first use
     */
    @NotNull
    public DateTime getFirstUseDate() {
        DateTime firstUse = getDateForKey(KEY_FIRST_USE_DATE);
        // Never returns null. With no stored date it returns the epoch, 1970-01-01T00:00Z.
        return (firstUse == null ? new DateTime(0) : firstUse);
    }

    /**
     * Set the date of first use.
     *
     * @param firstUse Date of first use
     */
    public void setFirstUseDate(@NotNull DateTime firstUse) {
        SharedPreferences.Editor editor = mStore.edit();
        editor.putLong(KEY_FIRST_USE_DATE, firstUse.getMillis());
        // commit() writes synchronously and blocks the caller, unlike the apply() used by the
        // counters.
        editor.commit();
    }

    /**
     * Get if the offline reading library is disabled. This will be off by default.
     *
     * @return Is offline reading disabled
     */
    public boolean isOfflineDisabled() {
        return mStore.getBoolean(KEY_OFFLINE_DISABLED, false);
    }

    /**
     * Set whether we should disable offline reading.
     *
     * @param disable Should we set it to be disabled
     */
    public void setOfflineDisabled(boolean disable) {
        SharedPreferences.Editor editor = mStore.edit();
        editor.putBoolean(KEY_OFFLINE_DISABLED, disable);
        editor.apply();
    }

    /**
     * Resets the book open (incl. read to midpoint) counters (today and total).
     */
    public void resetBookCounters() {
        SharedPreferences.Editor editor = mStore.edit();
        // After removal the counts read as 0 and the dates as null, so the daily counts read as 0
        // as well.
        editor.remove(KEY_BOOK_OPEN_COUNT);
        editor.remove(KEY_BOOK_OPEN_COUNT_TODAY);
        editor.remove(KEY_LAST_BOOK_OPEN);
        editor.remove(KEY_READ_MIDPOINT_COUNT);
        editor.remove(KEY_READ_MIDPOINT_COUNT_TODAY);
        editor.remove(KEY_LAST_READ_MIDPOINT);
        editor.commit();
    }

    /**
     * Resets session counters (today and total).
     */
    public void resetSessionCounters() {
        SharedPreferences.Editor editor = mStore.edit();
        editor.remove(KEY_SESSION_COUNT);
        editor.remove(KEY_SESSION_COUNT_TODAY);
        editor.remove(KEY_LAST_SESSION_START);
        // Removing the stop time means the next startSession always counts a new session.
        editor.remove(KEY_LAST_SESSION_STOP);
        editor.commit();
    }

    /**
     * Clears everything in the session store.
     */
    public void resetStore() {
        // clear() removes every key in the file, including those written by other classes through
        // the public keys, such as the telemetry event queue.
        mStore.edit().clear().commit();
    }
}
