/*
 * Decides when to show the app-rating dialog and hands it to DialogChain. The singleton holds the
 * application context and thresholds set through chained setters, while launch, event and remind
 * counts and the review flag live in ReviewPrefs. The static entry points read the instance field
 * directly, so getInstance must run before tryShow or either countEvent method. Eligibility needs
 * the review flag and, for the first two launches, at least three days since install; debugMode
 * skips every check.
 */
package com.alvetro.niuwa.logic.review;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.alvetro.niuwa.module.mainentrance.utils.DialogChain;

import java.util.Date;

public class ReviewDialogManager {

  private static ReviewDialogManager instance;
  private Context appContext;
  private int installDaysThreshold = 10;
  private int launchTimesThreshold = 10;
  private int remindIntervalDays = 1;
  private int eventTimesThreshold = -1;
  private boolean showTitle = true;
  private boolean showNeutralButton = true;

  private View anchorView;
  private RatingListener listener;
  // 判断是否是debug模式
  private boolean debugMode = false;

  private ReviewDialogManager(Context context) {
    // Only the application context is kept, and the first caller's context is the one used.
    this.appContext = context.getApplicationContext();
  }

  public static ReviewDialogManager getInstance(Context context) {
    if (instance == null) {
      synchronized (ReviewDialogManager.class) {
        if (instance == null) {
          instance = new ReviewDialogManager(context);
        }
      }
    }
    return instance;
  }

  public static boolean tryShow(Activity activity) {
    // When the dialog is not shown, a null entry is still registered under REVIEW_DIALOG, so the
    // chain gets an entry either way.
    boolean meetsConditions = instance.debugMode || instance.isEligibleForRating();
    if (meetsConditions) {
      instance.showDialog(activity);
    } else {
      DialogChain.addDialogToChain(null, "REVIEW_DIALOG");
    }
    return meetsConditions;
  }

  /**
   * 记录一次事件，事件次数超过 eventTimesThreshold 时弹出
   */
  public static boolean countEventAndForceShow(Activity activity) {
    return countEventAndMaybeShow(activity, true);
  }

  /**
   * 记录一次事件，事件次数超过 eventTimesThreshold 且满足弹出条件时弹出
   */
  public static boolean countEventAndShowIfEligible(Activity activity) {
    return countEventAndMaybeShow(activity, instance.isEligibleForRating());
  }

  private static boolean countEventAndMaybeShow(Activity activity, boolean shouldShow) {
    Context appContext = activity.getApplicationContext();
    int currentEventTimes = ReviewPrefs.getEventTimes(appContext);
    ++currentEventTimes;
    ReviewPrefs.setEventTimes(appContext, currentEventTimes);

    // && binds tighter than ||, so this reads debugMode || (threshold reached && shouldShow).
    // Example: threshold 5 and a stored count of 5 becomes 6, which exceeds 5. The count is saved
    // before this check even when nothing is shown.
    boolean meetsConditions = instance.debugMode || instance.isEventThresholdReached() && shouldShow;
    if (meetsConditions) {
      instance.showDialog(activity);
    }
    return meetsConditions;
  }

  public ReviewDialogManager setLaunchTimesThreshold(int launchTimesThreshold) {
    this.launchTimesThreshold = launchTimesThreshold;
    return this;
  }

  public ReviewDialogManager setInstallDaysThreshold(int installDaysThreshold) {
    this.installDaysThreshold = installDaysThreshold;
    return this;
  }

  public ReviewDialogManager setRemindIntervalDays(int remindIntervalDays) {
    this.remindIntervalDays = remindIntervalDays;
    return this;
  }

  public ReviewDialogManager setShowNeutralButton(boolean showNeutralButton) {
    this.showNeutralButton = showNeutralButton;
    return this;
  }

  /**
   * @param eventTimesThreshold 为 -1 时不按事件次数弹出
   */
  public ReviewDialogManager setEventTimesThreshold(int eventTimesThreshold) {
    this.eventTimesThreshold = eventTimesThreshold;
    return this;
  }


  public ReviewDialogManager setShowTitle(boolean showTitle) {
    this.showTitle = showTitle;
    return this;
  }

  /**
   * Writes false through setReviewFlag, as the dialog's accept and decline handlers do.
   */
  public ReviewDialogManager disableForever() {
    ReviewPrefs.setReviewFlag(appContext, false);
    return this;
  }

  public ReviewDialogManager setAnchorView(View anchorView) {
    this.anchorView = anchorView;
    return this;
  }

  public ReviewDialogManager setListener(RatingListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * 统计app启动次数
   */
  public void recordLaunch() {
    // 如果是通过“稍后提醒”启动的
    if (ReviewPrefs.isRemindLater(appContext)) {
      // 重置remind统计数据，不重置launch，install date
      ReviewPrefs.clearRemindData(appContext);
    }

    // Counted after any remind-later reset, which leaves the launch count and install date intact.
    ReviewPrefs.setLaunchTimes(appContext, ReviewPrefs.getLaunchTimes(appContext) + 1);
  }

  /**
   * 弹出评分窗口
   */
  public void showDialog(Activity activity) {
    // A finishing activity gets no dialog, though the static callers still return true.
    if (!activity.isFinishing()) {
      Dialog dialog = ReviewDialogBuilder.createDialog(activity, showNeutralButton, showTitle, listener, anchorView);
      // Replaces the builder's dismiss listener so the chain learns the dialog closed; the dialog
      // is not shown here but given to DialogChain.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // 处理弹窗Chain流程
          DialogChain.notifyDialogDismiss("REVIEW_DIALOG");
        }
      });
      DialogChain.addDialogToChain(dialog, "REVIEW_DIALOG");
    }
  }

  public boolean isEventThresholdReached() {
    if (eventTimesThreshold == -1) {
      return false;
    }
    int count = ReviewPrefs.getEventTimes(appContext);
    // Strictly greater: with threshold 3 the fourth recorded event is the first to qualify.
    return count > eventTimesThreshold;
  }

  /**
   * Uses fixed limits of 3 launches and 3 days, not the configurable thresholds.
   */
  public boolean isEligibleForRating() {
    if (ReviewPrefs.isReviewEnabled(appContext)) {
      // 前3次且安装不足3天则不弹
      if (ReviewPrefs.getLaunchTimes(appContext) < 3) {
        // check time
        long now = System.currentTimeMillis();
        // Example: 2 launches and an install 50 hours ago gives 180,000,000 ms, below 259,200,000,
        // so false; from the third launch the install age no longer matters.
        long timeInterval = now - ReviewPrefs.getInstallDate(appContext);
        if (timeInterval < (long) 3 * 24 * 60 * 60 * 1000) {
          return false;
        }
      }
    } else {
      return false;
    }

    return true;
  }

  private boolean isLaunchThresholdReached() {
    return ReviewPrefs.getLaunchTimes(appContext) >= launchTimesThreshold;
  }

  private boolean isInstallThresholdReached() {
    long installDate = ReviewPrefs.getInstallDate(appContext);
    return isDaysElapsed(installDate, installDaysThreshold);
  }

  private boolean isRemindIntervalElapsed() {
    long remindDate = ReviewPrefs.getRemindDate(appContext);
    return isDaysElapsed(remindDate, remindIntervalDays);
  }

  /**
   * A referenceDate of -1 means unset: the reference date is written through ReviewPrefs and the
   * interval counts as passed.
   */
  private boolean isDaysElapsed(long referenceDate, int daysNumber) {
    boolean isIntervalPassed = true;
    if (referenceDate == -1) { // not set
      ReviewPrefs.setReferenceDate(appContext);
    } else {
      long now = new Date().getTime();
      // The product is computed in int, so it is exact only for daysNumber up to 24 (24 days is
      // 2,073,600,000 ms); the defaults 10 and 1 fit.
      if (now - referenceDate < daysNumber * 24 * 60 * 60 * 1000) {
        isIntervalPassed = false;
      }
    }
    return isIntervalPassed;
  }

  private boolean isDebugMode() {
    return debugMode;
  }

  /**
   * While true, tryShow and the countEvent methods show the dialog without any check.
   */
  public ReviewDialogManager setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
    return this;
  }

  /**
   * Remind data is cleared, launches restart at 1 and event times reset, so the launch and event
   * conditions start over after rating.
   */
  public void resetAfterRate() {
    if (ReviewPrefs.isRemindLater(appContext)) {
      // 用户点过稍后评价
      ReviewPrefs.markRatedAfterRemind(appContext);
    } else {
      // 用户第一次评价
      ReviewPrefs.markRatedFirstTime(appContext);
    }

    ReviewPrefs.clearRemindData(appContext);
    ReviewPrefs.setLaunchTimes(appContext, 1);
    ReviewPrefs.resetEventTimes(appContext);
  }

  public void incrementRemindCount() {
    // Increments the stored launch count, the same step recordLaunch ends with.
    ReviewPrefs.setLaunchTimes(appContext, ReviewPrefs.getLaunchTimes(appContext) + 1);
  }

  /**
   * Releases the context held by the dialog builder.
   */
  public void clearDialogContext() {
    ReviewDialogBuilder.clearContext();
  }

}
