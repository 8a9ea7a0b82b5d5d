/*
 * Stand-in for Xiaomi push's Logger: where the push SDK writes its log. Nothing is logged here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
