/*
 * Stand-in for Xiaomi push's LoggerInterface: a sink for the push SDK's log lines.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void log(String content);

    void log(String content, Throwable t);

    void setTag(String tag);
}
