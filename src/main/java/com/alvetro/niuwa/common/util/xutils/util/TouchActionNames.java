/*
 * Maps MotionEvent action codes to short lowercase names, for example in log output.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.view.MotionEvent;

public class TouchActionNames
{
  public static String actionName(int action)
  {
    String name = "";
    switch (action)
    {
    // Any other value, such as a pointer-down action, returns an empty string.
    default:
      break;
    case MotionEvent.ACTION_DOWN:
      name = "down";
      break;
    case MotionEvent.ACTION_UP:
      name = "up";
      break;
    case MotionEvent.ACTION_MOVE:
      name = "move";
      break;
    case MotionEvent.ACTION_CANCEL:
      name = "cancel";
      break;
    }
    return name;
  }
}
