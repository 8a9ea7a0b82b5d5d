/*
 * Static accessors over one private SharedPreferences file. Every call looks the file up through
 * prefs(context) and writes with apply, so later reads in the process see a write before it
 * reaches disk. No threshold or decision is made here: callers read each count, date and flag and
 * set new values themselves.
 */
package com.alvetro.niuwa.logic.review;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the rating prompt: install date and type, launch and event counts, whether the
 * prompt may show, when it was last dismissed, and how the user rated.
 */
public final class ReviewPrefs {

  private static final String PREFS_NAME = "review_prefs";
  private static final String KEY_INSTALL_DATE = "install_date";
  private static final String KEY_INSTALL_TYPE = "install_type";
  private static final String KEY_LAUNCH_TIMES = "launch_times";
  private static final String KEY_EVENT_TIMES = "event_times";
  private static final String KEY_REVIEW_FLAG = "review_flag";
  private static final String KEY_REMIND_DATE = "remind_date";
  private static final String KEY_RATED = "rated";

  private ReviewPrefs() {
  }

  /**
   * The file is looked up on every call rather than cached; getSharedPreferences returns the same
   * file for the same name.
   */
  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Called on a first install and on an upgrade: a stored install date means this is an update.
   * The date is reset to now and the prompt is allowed again.
   */
  public static void onAppInstalled(Context context) {
    // contains is checked before the edit below writes the date, so a first install finds no key
    // and records newly_install, and any later call records update.
    String type = prefs(context).contains(KEY_INSTALL_DATE) ? "update" : "newly_install";
    // Type, fresh date and the re-enabled flag go through one editor, so they are applied
    // together.
    prefs(context).edit()
        .putString(KEY_INSTALL_TYPE, type)
        .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
        .putBoolean(KEY_REVIEW_FLAG, true)
        .apply();
  }

  /**
   * "update", "newly_install", or "" before the first install was recorded.
   */
  public static String getInstallType(Context context) {
    return prefs(context).getString(KEY_INSTALL_TYPE, "");
  }

  /**
   * -1 when no install was recorded.
   */
  public static long getInstallDate(Context context) {
    return prefs(context).getLong(KEY_INSTALL_DATE, -1);
  }

  public static boolean isReviewEnabled(Context context) {
    // Defaults to true, so the prompt is allowed before anything has been stored.
    return prefs(context).getBoolean(KEY_REVIEW_FLAG, true);
  }

  public static void setReviewFlag(Context context, boolean flag) {
    prefs(context).edit().putBoolean(KEY_REVIEW_FLAG, flag).apply();
  }

  public static int getLaunchTimes(Context context) {
    return prefs(context).getInt(KEY_LAUNCH_TIMES, 0);
  }

  /**
   * Stores the value as given; incrementing is up to the caller, which reads getLaunchTimes first.
   */
  public static void setLaunchTimes(Context context, int times) {
    prefs(context).edit().putInt(KEY_LAUNCH_TIMES, times).apply();
  }

  public static int getEventTimes(Context context) {
    return prefs(context).getInt(KEY_EVENT_TIMES, 0);
  }

  public static void setEventTimes(Context context, int times) {
    prefs(context).edit().putInt(KEY_EVENT_TIMES, times).apply();
  }

  public static void resetEventTimes(Context context) {
    setEventTimes(context, 0);
  }

  /**
   * Remembers now as the time the prompt was last put away.
   */
  public static void setReferenceDate(Context context) {
    prefs(context).edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
  }

  /**
   * -1 while the prompt has not been put away since the remind data was cleared.
   */
  public static long getRemindDate(Context context) {
    return prefs(context).getLong(KEY_REMIND_DATE, -1);
  }

  public static boolean isRemindLater(Context context) {
    // The -1 default is the only marker: any stored remind date, even 0, counts as remind later.
    return getRemindDate(context) != -1;
  }

  public static void clearRemindData(Context context) {
    // Removing the key, rather than storing a value, brings getRemindDate back to -1 and
    // isRemindLater to false.
    prefs(context).edit().remove(KEY_REMIND_DATE).apply();
  }

  public static void markRatedFirstTime(Context context) {
    // Both mark methods write the same key, so the later call overwrites the earlier label.
    prefs(context).edit().putString(KEY_RATED, "first_time").apply();
  }

  public static void markRatedAfterRemind(Context context) {
    prefs(context).edit().putString(KEY_RATED, "after_remind").apply();
  }
}
