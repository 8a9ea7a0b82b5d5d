/*
 * Adds a status-specific suffix to an icon base URL.
 */
package com.alvetro.niuwa.common.util.xutils.util;

public class StatusIcons
{
  public static final String COMPLETED = "completed";
  public static final String CURRENT = "current";
  public static final String LOCKED = "locked";

  public static String buildIconUrl(String iconUrl, String status)
  {
    return iconUrl + statusSuffix(status);
  }

  public static String statusSuffix(String status)
  {
    String suffix = "";
    // For example, "icon" with "locked" gives "icon_lock.png"; an unknown status gives "icon"
    // unchanged, and a null status throws.
    if (status.equals(CURRENT))
      suffix = ".png";
    else if (status.equals(LOCKED))
      suffix = "_lock.png";
    else if (status.equals(COMPLETED))
      suffix = "_comp.png";
    return suffix;
  }
}
