/*
 * Sends share analytics. It maps the clicked share button id to a platform name, adds the source
 * and an optional id, then fires a "Share Success" event followed by a plain "Share" event.
 */
package com.alvetro.niuwa.logic.share.tracking;

import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class ShareTracker {

  public static void reportShare(String pid, int type, int id, String subject, String age, String pname, String shareSource) {
    Map<String, Object> map = new HashMap<>();
    // An id that matches no case leaves Type out of the event rather than failing.
    switch (id) {
      case R.id.share_to_qq:
        map.put("Type", "QQ");
        break;
      case R.id.share_to_qzone:
        map.put("Type", "Qzone");
        break;
      case R.id.share_to_wechat:
        map.put("Type", "Friend");
        break;
      case R.id.share_to_pengyouquan:
        map.put("Type", "Circle");
        break;
      case R.id.share_to_weibo:
        map.put("Type", "Weibo");
        break;
      case R.id.share_to_group:
        map.put("Type", "Class");
        break;
      default:
        break;
    }

    map.put("Source", shareSource);

    // A null or empty pid leaves ID out of the map.
    if (!TextUtils.isEmpty(pid)) {
      map.put("ID", pid);
    }

    AnalyticsTracker.getInstance().trackEvent("Share Success", map);
    AnalyticsTracker.getInstance().trackEvent("Share");

    // shares of type 12 are additionally reported as a unit unlock
    if (type == 12) {
      Map<String, Object> unlockMap = new HashMap<>();
      unlockMap.put("Source", "Unit Unlock");
      // This extra event carries only Source, with none of the share's Type or ID.
      AnalyticsTracker.getInstance().trackEvent("Share Success", unlockMap);
    }

  }
}
