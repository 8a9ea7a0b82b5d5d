/*
 * Static helpers that turn millisecond timestamps, file modification times and durations into
 * display strings or minute counts; each date format builds a new SimpleDateFormat with the
 * Chinese locale per call.
 */
package com.alvetro.niuwa.module.album.multi_image_selector.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();

    /**
     * 将时间戳转成字符串, 定制化format显示
     */
    public static String timeFormat(long timeMillis, String pattern) {
        // A new formatter is created on every call, so no formatter instance is shared between
        // callers.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(timeMillis));
    }


    public static String formatPhotoDate(long time) {
        return timeFormat(time, "yyyy-MM-dd");
    }


    public static String formatPhotoDate(String path) {
        File file = new File(path);

        if (file.exists()) {
            long time = file.lastModified();
            return formatPhotoDate(time);
        }
        // A missing file yields this fixed string instead of a formatted date.
        return "1970-01-01";
    }


    /**
     *  毫秒转换为显示文案
     */
    public static String millSecTranslate(long total){

        // Example: 125000 ms gives 125.0 s, minute 2.08 truncated to 2 and second 5, producing
        // 2'5"; 30000 ms skips the minute part and gives 30".
        float seconds = total / 1000.0f;
        float minute = seconds / 60;
        float second = seconds % 60;

        StringBuilder sBuilder = new StringBuilder();

        int minute_int = (int) minute;
        int second_int = (int) second;

        if(minute_int != 0)
            sBuilder.append(minute_int).append("'");

        if(second_int != 60)
            sBuilder.append(second_int).append("\"");

        return sBuilder.toString();
    }

    /**
     * 秒转分钟, 不足一分钟的正数按1分钟计
     */
    public static int secToMin(long time){
        // Values from 1 to 60 give 1; zero and everything else divide by 60 and truncate, e.g. 125
        // gives 2.
        return time <= 60 && time > 0 ? 1 : (int) (time / 60);
    }

}
