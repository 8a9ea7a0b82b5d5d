package com.alvetro.logging;

public class AppLog {
    private static final String LOG_PREFIX = "";

    static {
        b.a.c.a(new b.a.c.a_2());
    }
    
    public static final void verbose(String tagName, String format, Object... logMsg) {
        b.a.c.a(tagName).a(format, logMsg );
    }

    public static final void debug(String tagName, String format, Object... logMsg) {
        b.a.c.a(tagName).b(format, logMsg);
    }

    public static final void info(String tagName, String format, Object... logMsg) {
        b.a.c.a(tagName).c(format, logMsg);
    }

    public static final void warn(String tagName, String format, Object... logMsg) {
        b.a.c.a(tagName).d(format, logMsg);
    }

    public static final void warnWithThrowable(String tagName,String format, Throwable tr, Object... logMsg) {
        b.a.c.a(tagName).d(tr, format, logMsg);
    }

    public static final void error(String tagName,String format, Object... logMsg) {
        b.a.c.a(tagName).e(format, logMsg);
    }

    public static final void errorWithThrowable(String tagName, String format, Throwable tr, Object... logMsg) {
        b.a.c.a(tagName).e(tr, format, logMsg);
    }
}
