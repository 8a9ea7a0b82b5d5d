/*
 * Works out how many minutes of video play remain by comparing a stored elapsed count, treated as
 * seconds, with VideoTimeControl's limit in minutes.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.limit.VideoTimeControl;

public class PlayTimeLimit
{
  public static int getRemainingMinutes()
  {
    int videoCurTimeRecord = PrefsUtils.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
    int controlTimeByMinute = VideoTimeControl.getInstance().getCtrlTime();
    int remainingTime = controlTimeByMinute * 60 - videoCurTimeRecord;
    int remainingMinutes = 0;
    // For example, a limit of 30 and a record of 100 give 1800 - 100 = 1700, so the result is 30 -
    // 100 / 60 = 29; a record of 2000 goes negative and gives 0.
    if (remainingTime >= 0)
      remainingMinutes = controlTimeByMinute - videoCurTimeRecord / 60;
    return remainingMinutes;
  }
}
