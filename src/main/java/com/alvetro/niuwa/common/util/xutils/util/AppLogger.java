/*
 * Static logging facade that stamps each message with the calling class, method and line and hands
 * it to a pluggable LogPrinter. Each public method first checks its level flag and returns at once
 * when that level is off. Otherwise it asks StackTraceUtil for the caller frame, turns it into a
 * tag with buildTag, and forwards tag and message to the printer. The printer and the flags are
 * public static fields shared by every caller. A message logged while no printer is set is
 * dropped, although its tag is still built.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.text.TextUtils;

public class AppLogger
{
  /**
   * Receives every message that passes its level flag; while it is null, each call still builds
   * the tag and then discards the message.
   */
  public static LogPrinter printer;
  /**
   * Only used when non-empty; buildTag then joins it to the tag with a colon.
   */
  public static String tagPrefix = "";
  /**
   * One switch per level, read at the top of the matching methods, so a disabled level skips the
   * stack lookup and the string formatting.
   */
  public static boolean verboseEnabled = true;
  public static boolean debugEnabled = true;
  public static boolean infoEnabled = true;
  public static boolean warnEnabled = true;
  public static boolean errorEnabled = true;
  public static boolean wtfEnabled = true;

  private AppLogger()
  {
  }

  // Builds "Class.method(L:line)", prefixed with tagPrefix when it is set
  private static String buildTag(StackTraceElement caller)
  {
    String format = "%s.%s(L:%d)";
    String callerClazzName = caller.getClassName();
    Object[] args = new Object[3];
    args[0] = callerClazzName.substring(1 + callerClazzName.lastIndexOf("."));
    args[1] = caller.getMethodName();
    args[2] = Integer.valueOf(caller.getLineNumber());
    String tag = String.format(format, args);
    // TextUtils.isEmpty is true for both null and "", so a null prefix counts as unset; with
    // prefix "App" the example tag becomes "App:Foo.bar(L:12)".
    if (!TextUtils.isEmpty(tagPrefix))
      tag = tagPrefix + ":" + tag;
    return tag;
  }

  public static void debug(String content)
  {
    if (!debugEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.debug(tag, content);
  }

  public static void debug(String content, Throwable tr)
  {
    if (!debugEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.debug(tag, content, tr);
  }

  public static void error(String content)
  {
    if (!errorEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.error(tag, content);
  }

  public static void error(String content, Throwable tr)
  {
    if (!errorEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.error(tag, content, tr);
  }

  /**
   * Takes no content string; the printer gets only the tag and the throwable, through its
   * two-argument error overload.
   */
  public static void error(Throwable tr)
  {
    if (!errorEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.error(tag, tr);
  }

  public static void info(String content)
  {
    if (!infoEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.info(tag, content);
  }

  public static void info(String content, Throwable tr)
  {
    if (!infoEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.info(tag, content, tr);
  }

  public static void verbose(String content)
  {
    if (!verboseEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.verbose(tag, content);
  }

  public static void verbose(String content, Throwable tr)
  {
    if (!verboseEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.verbose(tag, content, tr);
  }

  public static void warn(String content)
  {
    if (!warnEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.warn(tag, content);
  }

  public static void warn(String content, Throwable tr)
  {
    if (!warnEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.warn(tag, content, tr);
  }

  public static void wtf(String content)
  {
    if (!wtfEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.wtf(tag, content);
  }

  public static void wtf(String content, Throwable tr)
  {
    if (!wtfEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.wtf(tag, content, tr);
  }

  public static void wtf(Throwable tr)
  {
    if (!wtfEnabled)
      return;
    StackTraceElement caller = StackTraceUtil.getCaller();
    String tag = buildTag(caller);
    if (printer != null)
      printer.wtf(tag, tr);
  }

  /**
   * Mirrors the facade's overloads with the computed tag added first; the implementation decides
   * where and how the output is written.
   */
  public static abstract interface LogPrinter
  {
    public abstract void debug(String tag, String content);

    public abstract void debug(String tag, String content, Throwable tr);

    public abstract void error(String tag, String content);

    public abstract void error(String tag, String content, Throwable tr);

    public abstract void error(String tag, Throwable tr);

    public abstract void info(String tag, String content);

    public abstract void info(String tag, String content, Throwable tr);

    public abstract void verbose(String tag, String content);

    public abstract void verbose(String tag, String content, Throwable tr);

    public abstract void warn(String tag, String content);

    public abstract void warn(String tag, String content, Throwable tr);

    public abstract void wtf(String tag, String content);

    public abstract void wtf(String tag, String content, Throwable tr);

    public abstract void wtf(String tag, Throwable tr);
  }
}
