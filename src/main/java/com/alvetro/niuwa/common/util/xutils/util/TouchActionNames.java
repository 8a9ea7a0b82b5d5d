package com.alvetro.niuwa.common.util.xutils.util;

public class TouchActionNames
{
  /**
   * Codes 0 to 3 map to names; any other code returns an empty string.
   */
  public static String actionName(int action)
  {
    String name = "";
    switch (action)
    {
    default:
      break;
    case 0:
      name = "down";
      break;
    case 1:
      name = "up";
      break;
    case 2:
      name = "move";
      break;
    case 3:
      name = "cancel";
      break;
    }
    return name;
  }
}
