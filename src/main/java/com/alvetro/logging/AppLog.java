/*
 * Wraps Timber behind static methods, one per log level, that each tag one message and pass the
 * format and arguments through unchanged. The static block plants a DebugTree once, when the class
 * is first loaded, so the tree is in place before any of these methods logs.
 */
package com.alvetro.logging;

import timber.log.Timber;

public class AppLog {
    private static final String LOG_PREFIX = "";

    static {
        Timber.plant(new Timber.DebugTree());
    }
    
    public static final void verbose(String tagName, String format, Object... logMsg) {
        // Timber.tag sets a one-shot tag for the calling thread's next log call, so tagging and
        // logging stay together in one expression.
        Timber.tag(tagName).v(format, logMsg );
    }

    public static final void debug(String tagName, String format, Object... logMsg) {
        Timber.tag(tagName).d(format, logMsg);
    }

    public static final void info(String tagName, String format, Object... logMsg) {
        Timber.tag(tagName).i(format, logMsg);
    }

    public static final void warn(String tagName, String format, Object... logMsg) {
        Timber.tag(tagName).w(format, logMsg);
    }

    public static final void warnWithThrowable(String tagName,String format, Throwable tr, Object... logMsg) {
        Timber.tag(tagName).w(tr, format, logMsg);
    }

    public static final void error(String tagName,String format, Object... logMsg) {
        Timber.tag(tagName).e(format, logMsg);
    }

    public static final void errorWithThrowable(String tagName, String format, Throwable tr, Object... logMsg) {
        Timber.tag(tagName).e(tr, format, logMsg);
    }
}
