/*
 * Converts between date strings in fixed patterns, epoch milliseconds, Date objects, and readable
 * labels for ages, durations and elapsed time. Most methods build a fresh SimpleDateFormat per
 * call from one of the pattern constants. They parse "yyyy-M-d" strings as UTC and format in the
 * default zone. The two static formatters are shared by parseIsoDateTime, parseSimpleDate and
 * formatDateOnly. Failure is reported differently by each parser: -1 from the millisecond parsers,
 * null from parseDate, and the current time from the shared-format parsers. The local/UTC shifts
 * use the zone's raw offset, which leaves out daylight saving, while getTimeZoneOffset uses the
 * full offset at the current instant.
 */
package com.alvetro.niuwa.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * 时间日期工具类
 */
public class DateUtils {
    /** 每秒的毫秒数 */
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Also used as minutes per hour by the duration splitters, so hours are computed as seconds /
     * 60 / 60.
     */
    private final static int SECONDS_PER_MINUTE = 60;
    private final static int HOURS_PER_DAY = 24;

    public static final int MONTHS_IN_YEAR = 12;
    /**
     * With MONTHS_IN_YEAR this sets formatRelativeTime's rough buckets of 30-day months and
     * 12-month years, so 400 days becomes 13 months and then "1年前".
     */
    private static final int DAYS_PER_MONTH = 30;

    /** 常用时间格式定义 */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * The quoted 'T' is a literal, and Z reads or writes an RFC 822 offset such as +0800; this is
     * the pattern behind the shared DATE_TIME_FORMAT.
     */
    public static final String DATE_TIME_ZONE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String YEAR_PATTERN = "yyyy";
    private static final String MONTH_PATTERN = "MM";
    private static final String SIMPLE_DATE_PATTERN = "yyyy-M-d";
    private static final String YEAR_MONTH_PATTERN = "yyyyMM";
    private static final String COMPACT_DATE_PATTERN = "yyyyMMdd";
    /**
     * Tried first by parseIsoToMillis before the Joda fallback, and used by formatIsoTime for
     * output.
     */
    private static final String ISO_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String SLASH_YEAR_MONTH_PATTERN = "yyyy/M";

    private static final String TAG = DateUtils.class.getSimpleName();
    /** 全局SimpleDateFormat对象 */
    public static SimpleDateFormat DATE_FORMAT;
    public static SimpleDateFormat DATE_TIME_FORMAT;
    static {
        DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
        DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_ZONE_PATTERN);
    }

    /**
     * 重新格式化一个日期的表示。从yyyy-M-d到class中定义的其他格式
     *
     * @param babyBD
     * @param format_str
     * @return
     * @throws ParseException
     */
    public static final String reformatDate(String babyBD, String format_str) throws ParseException {
        // parseSimpleDateToMillis does not throw; an unparseable string becomes -1, so the result
        // is one millisecond before the epoch in format_str. The date is parsed as UTC midnight
        // but formatted in the default zone, so in UTC-5 the input "2012-10-30" formats as
        // 2012-10-29.
        long time = DateUtils.parseSimpleDateToMillis(babyBD);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format_str);
        String str = sdf.format(date);
        return str;
    }

    /***
     * 返回年龄标签，如babyBD:2012-10-30
     *
     * @param babyBD
     * @return
     */
    public static final String getAgeRangeLabel(String babyBD) {
        long dateTime;
        dateTime = DateUtils.parseSimpleDateToMillis(babyBD);

        Date date = new Date();
        long currentTime = date.getTime();
        // Elapsed milliseconds are divided by 86,400,000 and truncated, then 1 is added so the
        // birth day counts as day 1. Example: born 2012-10-30, now 2013-10-29 12:00 UTC gives 364
        // + 1 = 365 days, so day / 365 = 1 and the label is "1-2".
        long day = ((currentTime - dateTime) / (3600 * 24 * 1000) + 1);
        String s;
        // Truncation toward zero means a birth date has to lie at least two whole days in the
        // future to reach this branch; one and a half days ahead still gives 0.
        if (day < 0) {
            s = "<0";
        } else {
            // Only an age of exactly 6 maps to "6+". An age of 7 or more falls to the default and
            // returns "". Unparseable input also returns "", because its -1 millis gives a day
            // count of decades.
            int day_int = (int) day / 365;
            System.out.println(day_int);
            switch (day_int) {
            case 0:
                s = "0-1";
                break;
            case 1:
                s = "1-2";
                break;
            case 2:
                s = "2-3";
                break;
            case 3:
                s = "3-4";
                break;
            case 4:
                s = "4-5";
                break;
            case 5:
                s = "5-6";
                break;
            case 6:
                s = "6+";
                break;
            default:
                s = "";
                break;
            }
        }
        return s;
    }

    /**
     * 将ISO_8601格式的时间字符串转换为yyyy/M的字符串
     *
     * @param time
     * @return
     */
    public static final String formatToSlashYearMonth(String time) {
        // If parsing fails, the -1 result formats as the epoch month, "1970/1" or "1969/12"
        // depending on the default zone.
        long timeStr = DateUtils.parseIsoToMillis(time);
        Date date = new Date(timeStr);
        SimpleDateFormat dateFormat = new SimpleDateFormat(SLASH_YEAR_MONTH_PATTERN);
        String result = dateFormat.format(date);
        return result;
    }

    /**
     * 将ISO_8601格式的时间转换为毫秒，解析失败时返回-1
     */
    public static final long parseIsoToMillis(String xgcStr) {
        long millis = -1;
        // Null or empty input returns -1 directly, with nothing logged.
        if (!TextUtils.isEmpty(xgcStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_DATE_TIME_PATTERN);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date xgcDate = dateFormat.parse(xgcStr);
                millis = xgcDate.getTime();
            } catch (Exception e) {
                CrashReporter.logException(e);
                // This runs only when the SimpleDateFormat parse fails. The first exception is
                // logged even if this fallback succeeds, and if both parses fail millis stays -1.
                try {
                    // 用joda的格式解析作为备选
                    org.joda.time.format.DateTimeFormatter dt_fmt = org.joda.time.format.ISODateTimeFormat.dateTime();
                    DateTime dt = dt_fmt.parseDateTime(xgcStr);
                    millis = dt.getMillis();
                } catch (Exception e2) {
                    CrashReporter.logException(e);
                }
            }

        }
        return millis;
    }

    /**
     * 将毫秒单位的time转换为yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ的ISO_8601时间格式，基于系统默认的时区
     *
     * @param time
     * @return
     */
    private static final String formatIsoTime(long time) {
        // No zone is set, so the output carries the device's local offset.
        Date date = new Date(time);
        SimpleDateFormat readDate = new SimpleDateFormat(ISO_DATE_TIME_PATTERN);
        String result = readDate.format(date);
        return result;
    }

    /***
     * 将yyyy-M-d形式的时间字符串转换为毫秒单位
     *
     * @param simpleStr
     * @return
     */
    public static final long parseSimpleDateToMillis(String simpleStr) {
        long millis = -1;
        // Null or empty input returns -1. That value can never come from a successful parse,
        // because parsed dates are always whole UTC midnights.
        if (!TextUtils.isEmpty(simpleStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(SIMPLE_DATE_PATTERN);
            // UTC makes the result midnight UTC of the written date, whatever the device zone. The
            // pattern takes one- or two-digit fields ("2012-1-5" or "2012-01-05"), and lenient
            // parsing rolls "2012-13-1" over to 2013-01-01.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = dateFormat.parse(simpleStr);
                millis = date.getTime();
            } catch (Exception e) {

            }
        }
        return millis;
    }

    /***
     * 将毫秒单位的时间转换为yyyyMMdd类型的时间字符串
     *
     * @param time
     * @return
     */
    public static final String formatCompactDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat readDate = new SimpleDateFormat(COMPACT_DATE_PATTERN);
        // Formatting in the local zone means a UTC-midnight value from parseSimpleDateToMillis
        // prints as the previous day in zones west of UTC.
        readDate.setTimeZone(TimeZone.getDefault());
        String result = readDate.format(date);
        return result;
    }

    /**
     * 将毫秒时间转换为yyyyMM的类型
     *
     * @param time
     * @return
     */
    public static final String formatYearMonthCompact(long time) {
        Date date = new Date(time);
        SimpleDateFormat readDate = new SimpleDateFormat(YEAR_MONTH_PATTERN);
        readDate.setTimeZone(TimeZone.getDefault());
        String result = readDate.format(date);
        return result;
    }

    /***
     * 将毫秒单位的数值转换为yyyy-M-d类型的时间字符串
     *
     * @param time
     * @return
     */
    public static final String formatSimpleDateMillis(long time) {
        Date date = new Date(time);
        SimpleDateFormat readDate = new SimpleDateFormat(SIMPLE_DATE_PATTERN);
        readDate.setTimeZone(TimeZone.getDefault());
        String result = readDate.format(date);
        return result;
    }

    /**
     * 获取当前本地时区相对于Greenwich区的offset时间差，以毫秒为单位
     *
     * @return
     */
    public static long getTimeZoneOffset() {
        TimeZone tz = DateUtils.getDefaultTimeZone();
        // getOffset includes daylight saving at this instant, unlike the raw offsets used
        // elsewhere; UTC+8 gives 28,800,000.
        long interval = tz.getOffset(System.currentTimeMillis());
        return interval;
    }

    // 获取当前日历
    private static Calendar getCurrentCalendar() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar;
    }

    /**
     * 获取某月1日0点0分0秒0毫秒时间
     *
     * @param monthOffset 月份偏移量(偏移当前月)
     * @return 时间毫秒数
     */
    public static long getMonthStartMillis(int monthOffset) {
        Calendar calendar = getCurrentCalendar();
        // 设置为1号,当前日期既为本月第一天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        // Offsets roll across year boundaries: an offset of -3 in February gives November of the
        // previous year. The result is local midnight, not UTC.
        calendar.add(Calendar.MONTH, monthOffset);
        // 将小时至0
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // 将分钟至0
        calendar.set(Calendar.MINUTE, 0);
        // 将秒至0
        calendar.set(Calendar.SECOND, 0);
        // 将毫秒至0
        calendar.set(Calendar.MILLISECOND, 0);
        // 获得当前月第一天0时0分0秒0毫秒
        Date newDate = calendar.getTime();
        long lastDayOfMonth = newDate.getTime();
        return lastDayOfMonth;
    }

    /**
     * 获取某月最后一天0点(UTC)的毫秒数
     *
     * @param monthOffset 月份偏移量(偏移当前月)
     * @return
     */
    public static long getMonthEndMillis(int monthOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE_PATTERN);
        TimeZone timeZone=TimeZone.getDefault();
        sdf.setTimeZone(timeZone);
        Calendar calendar = getCurrentCalendar();
        // The offset is applied first, then the day is set to that month's maximum. If the add
        // clamps Jan 31 to Feb 28, the maximum then still gives the correct last day, 28 or 29.
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date newDate = calendar.getTime();
        // This takes the local calendar date of an instant that still carries the current time of
        // day, then reads it back as UTC midnight of that date.
        long lastDayOfMonth = parseSimpleDateToMillis(sdf.format(newDate));
        return lastDayOfMonth;
    }

    /**
     * 系统默认的时区
     *
     * @return
     */
    public static TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss形式的日期字符串转换为Date类型
     *
     * @param date
     * @return
     */
    public static Date parseDateTime(String date) {
        // Returns null when the string does not match, through parseDate.
        return parseDate(date, DATE_TIME_PATTERN);
    }

    /**
     * 按format描述的格式解析date，解析失败返回null
     *
     * @param date
     * @param format
     * @return
     */
    public static Date parseDate(String date, String format) {
        Date dt = null;
        // Parses in the default zone with lenient rules. Only ParseException is caught, so any
        // other exception reaches the caller.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            dt = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dt;
    }

    /***
     * 将date表示为yyyy-MM-dd HH:mm:ss的形式
     *
     * @param date
     * @return
     */
    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME_PATTERN);
    }

    /***
     * 将传进来的date转换为format描述的格式
     *
     * @param date
     * @param format
     * @return
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /***
     * 将unixTime毫秒转换为yyyy-MM-dd HH:mm:ss的格式，
     *
     * @param unixTime
     * @return
     */
    public static String formatMillisDateTime(long unixTime) {
        return formatMillis(unixTime, DATE_TIME_PATTERN);
    }

    /***
     * 将unixTime毫秒转化为format描述的格式
     *
     * @param unixTime
     * @param format
     * @return
     */
    public static String formatMillis(long unixTime, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is boxed
        // and formatted directly.
        return dateFormat.format(unixTime);
    }

    /**
     * 传进来的unixTime加上本地时间和格林威治时间之间的偏移量，然后再以yyyy-MM-dd HH:mm:ss的格式表示
     *
     * @param gmtUnixTime
     * @return
     */
    public static String formatLocalDateTime(long gmtUnixTime) {
        return formatLocalTime(gmtUnixTime, DATE_TIME_PATTERN);
    }

    /**
     * 以format描述的格式来表示本地时间，其中本地时间是gmtUnixTime+当前时间和格林威治时间之间的长度
     *
     * @param gmtUnixTime
     * @param format
     * @return
     */
    public static String formatLocalTime(long gmtUnixTime, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // The raw offset is added before formatting in the default zone, so the zone shift is
        // applied twice in effect. In UTC+8, 0 ms formats as 1970-01-01 16:00:00.
        return dateFormat.format(gmtUnixTime + TimeZone.getDefault().getRawOffset());
    }

    /**
     * unixTime 转换为Date
     *
     * @param unixTime
     * @return
     */
    public static Date toDate(long unixTime) {
        return new Date(unixTime);
    }

    /**
     * 输入一个格林威治时间的的unixTime，得到一个本地时区的表示
     *
     * @param gmtUnixTime
     * @return
     */
    public static Date toLocalDate(long gmtUnixTime) {
        // Moves the instant forward by the raw offset only; daylight saving is not included.
        return new Date(gmtUnixTime + TimeZone.getDefault().getRawOffset());
    }

    /**
     * 输入本地时间，得到一个格林威治时间的表示，其实就是unixTime减去本地时区和格林威治时间之间的偏移量
     */
    public static long toUtcMillis(long unixTime) {
        // Inverse of toLocalMillis: toLocalMillis(toUtcMillis(x)) returns x as long as the raw
        // offset does not change between the calls.
        return unixTime - TimeZone.getDefault().getRawOffset();
    }

    /**
     * 输入一个格林威治时间的unixTime，得到一个本地时区的表示（其实就是unixTime+本地时区和格林威治时间的偏移量）
     *
     * @param gmtUnixTime
     * @return
     */
    public static long toLocalMillis(long gmtUnixTime) {
        return gmtUnixTime + TimeZone.getDefault().getRawOffset();
    }

    /***
     * 得到当前格林威治时间
     *
     * @return
     */
    public static long getCurrentUtcMillis() {
        // 获取当前时间
        Calendar calendar = Calendar.getInstance();
        long unixTime = calendar.getTimeInMillis();
        // getTimeInMillis is already the epoch value, so the result is now shifted back by the raw
        // offset, for example eight hours earlier in UTC+8.
        long unixTimeGMT = unixTime - TimeZone.getDefault().getRawOffset();// 格林威治时间
        return unixTimeGMT;
    }

    /***
     * 得到当前时间的毫秒数
     *
     * @return
     */
    public static long getCurrentMillis() {
        // 获取当前时间
        Calendar calendar = Calendar.getInstance();
        long unixTime = calendar.getTimeInMillis();
        return unixTime;
    }

    /***
     * 将date从oldZone的时区转换为newZone的时区
     *
     * @param date 要重新进行格式化的date
     * @param oldZone 原始date所表示的时区
     * @param newZone 需要重新格式化为的时区
     * @return
     */
    public static Date convertDateTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
        Date dateTmp = null;
        if (date != null) {
            // The difference old minus new is subtracted. With oldZone UTC+8 and newZone UTC, the
            // difference is 28,800,000 and the result is eight hours earlier. A null date returns
            // null.
            int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
            dateTmp = new Date(date.getTime() - timeOffset);
        }
        return dateTmp;
    }

    /**
     * 将秒数seconds转换为 h m s的形式
     *
     * @param seconds
     * @return
     */
    public static long[] splitSeconds(long seconds) {
        long[] result = new long[3];
        // Example: 3725 s gives hh = 1, remainder 125 so mm = 2, and ss = 3725 % 60 = 5, which
        // yields [1, 2, 5]. A negative input such as -30 gives [0, 0, -30].
        long hh = seconds / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE;
        result[0] = hh;
        long mm = ((seconds - ((hh * SECONDS_PER_MINUTE) * SECONDS_PER_MINUTE)) > 0 ? (seconds - ((hh * SECONDS_PER_MINUTE) * SECONDS_PER_MINUTE))
                / SECONDS_PER_MINUTE
                : 0);
        result[1] = mm;
        long ss = (seconds < SECONDS_PER_MINUTE ? seconds : seconds % SECONDS_PER_MINUTE);
        result[2] = ss;
        return result;
    }

    /**
     * 将秒数seconds 转换为xx小时xx分xx秒类型的表示
     *
     * @param seconds
     * @return
     */
    public static String formatDurationHms(long seconds) {
        long hh = seconds / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE;
        long mm = ((seconds - ((hh * SECONDS_PER_MINUTE) * SECONDS_PER_MINUTE)) > 0 ? (seconds - ((hh * SECONDS_PER_MINUTE) * SECONDS_PER_MINUTE))
                / SECONDS_PER_MINUTE
                : 0);
        long ss = (seconds < SECONDS_PER_MINUTE ? seconds : seconds % SECONDS_PER_MINUTE);

        // Zero parts are omitted and values under 10 get a leading zero: 3725 gives "01小时02分05秒",
        // 3600 gives "01小时", and 0 gives "".
        return new StringBuilder().append((hh == 0) ? "" : (hh < 10 ? "0" + hh : hh) + "小时")
                .append((mm == 0) ? "" : (mm < 10 ? "0" + mm : mm) + "分")
                .append((ss == 0) ? "" : (ss < 10 ? "0" + ss : ss) + "秒").toString();
    }

    /**
     * 格式化动态时间显示格式
     *
     * @param date
     * @return
     */
    public static String formatRelativeTime(long date) {
        String strTime = "";
        // This default is overwritten by every branch that completes; it remains only if the hour
        // parse below throws.
        strTime = formatSimpleDateMillis(date);
        // The absolute difference means timestamps in the future get the same "ago" labels as past
        // ones.
        long time = Math.abs(new Date().getTime() - date);
        if (time < SECONDS_PER_MINUTE * MILLIS_PER_SECOND) {
            int i = (int) (time / MILLIS_PER_SECOND);
            strTime = "刚刚";
        } else {
            int min = (int) (time / MILLIS_PER_SECOND / SECONDS_PER_MINUTE);
            if (min < 60) {
                if (min <= 59) {
                    strTime = min + "分钟前";
                } else {
                    strTime = "1小时前";
                }
            } else {

                int hh = min / 60;
                if (hh < HOURS_PER_DAY) {// 24小时
                    strTime = hh + "小时前";
                } else {
                    // The current local hour of day marks where yesterday ended, so each label
                    // counts calendar days rather than 24-hour blocks.
                    Date date_new_obj = new Date(new Date().getTime());
                    SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss");
                    String result = sdf.format(date_new_obj);
                    String[] timeArray = result.split(":");
                    if (timeArray.length == 3) {
                        String hourStr = timeArray[0];
                        try {
                            int hour = Integer.valueOf(hourStr);
                            // Example: at 10:00, a timestamp 30 hours old gives 30 < 10 + 24, so
                            // the label is "昨天". One 40 hours old goes to the day count below.
                            if (hh < hour + HOURS_PER_DAY) {
                                strTime = "昨天";
                            } else {
                                // Continuing the example, (40 - 10) / 24 + 1 = 2, so the label is
                                // "2天前".
                                int days = (hh - hour) / HOURS_PER_DAY + 1;
                                if (days < DAYS_PER_MONTH) {// 30 days
                                    if (days == 1) {
                                        strTime = "今天";
                                    } else {
                                        strTime = days + "天前";
                                    }
                                } else {
                                    // Example: 45 days gives 1 month, "1个月前"; 400 days gives 13
                                    // months, which is at least 12, so the label is "1年前".
                                    int month = days / DAYS_PER_MONTH;
                                    if (month < MONTHS_IN_YEAR) {
                                        strTime = month + "个月前";
                                    } else {
                                        int year = month / MONTHS_IN_YEAR;
                                        strTime = year + "年前";
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        return strTime;
    }

    /**
     * Uses the shared offset-bearing formatter. On any failure, including null input, it returns
     * the current time rather than null, so callers cannot tell a failure from a real value.
     */
    public static Date parseIsoDateTime(String dateStr) {
        Date date;
        try {
            date = DATE_TIME_FORMAT.parse(dateStr);
        } catch (Exception e) {
            date = new Date();
        }
        return date;
    }

    /**
     * Same fallback as parseIsoDateTime: a string that is not "yyyy-MM-dd" yields the current
     * time.
     */
    public static Date parseSimpleDate(String dateStr) {
        Date date;
        try {
            date = DATE_FORMAT.parse(dateStr);
        } catch (Exception e) {
            date = new Date();
        }
        return date;
    }

    /**
     * Any exception from formatting, including one caused by a null date, yields an empty string.
     */
    public static String formatDateOnly(Date date) {
        String s = "";
        try {
            s = DATE_FORMAT.format(date);
        } catch (Exception e) {
            ;
        }
        return s;
    }

    /***
     * 根据时间表达式为"yyyy-M-d"形式的时间返回年龄
     *
     * @param babyBD
     * @return
     */
    public static final int getAgeYears(String babyBD) {
        long dateTime;
        dateTime = DateUtils.parseSimpleDateToMillis(babyBD);

        Date date = new Date();
        long currentTime = date.getTime();
        long day = ((currentTime - dateTime) / (3600 * 24 * 1000) + 1);
        // Uses the same day counting as getAgeRangeLabel. Future dates clamp to 0, and unparseable
        // input, read as -1 millis, gives an age of several decades.
        return day < 0 ? 0 : (int) day / 365;
    }

    /**
     * 在age<=6的情况下返回出生年月yyyyMM，否则返回"6+"，出错时返回null
     *
     * @param birthdayStr 时间表达式为"yyyy-M-d"
     * @return
     */
    public static String getAgeBracket(String birthdayStr) {
        String s = null;
        try {
            int age = getAgeYears(birthdayStr);
            // Ages 0 through 6 return the birth year and month, so "6+" starts at 7. Null, empty
            // or unparseable input also ends here as "6+", through the large age from -1 millis,
            // rather than as null.
            if (age <= 6) {
                s = formatBirthYearMonth(birthdayStr);
            } else {
                s = "6+";
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 将"yyyy-M-d"格式的时间表达式转换为yyyyMM
     *
     * @param birthdayStr
     * @return
     */
    public static String formatBirthYearMonth(String birthdayStr) {
        String s = null;
        try {
            // Parses in the default zone, unlike parseSimpleDateToMillis, so the fields read back
            // match the written date. Calendar.MONTH is zero-based, hence the +1: "2012-3-5" gives
            // "201203". A parse failure returns null.
            SimpleDateFormat format = new SimpleDateFormat(SIMPLE_DATE_PATTERN);
            Date birthday = format.parse(birthdayStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            if (month < 10) {
                s = String.valueOf(year) + "0" + String.valueOf(month);
            } else {
                s = String.valueOf(year) + String.valueOf(month);
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 判断时间间隔是否超过一天
     *
     * @param date1
     * @param date2
     * @return
     */
    public static final boolean isMoreThanOneDayApart(Date date1, Date date2) {
        // The order matters: only date2 later than date1 by more than 86,400,000 ms returns true.
        // Exactly one day, or dates in reverse order, return false.
        return (date2.getTime() - date1.getTime()) > 24 * 3600 * 1000;
    }

    /**
     * 格式化秒 (0 hx xmin xs)
     *
     * @param seconds 秒
     * @return 格式化的秒
     */
    public static String formatDurationCompact(long seconds) {
        long hh = seconds / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE;
        long mm = ((seconds - ((hh * SECONDS_PER_MINUTE) * SECONDS_PER_MINUTE)) > 0 ? (seconds - ((hh * SECONDS_PER_MINUTE) * SECONDS_PER_MINUTE))
                / SECONDS_PER_MINUTE
                : 0);
        long ss = (seconds < SECONDS_PER_MINUTE ? seconds : seconds % SECONDS_PER_MINUTE);

        // Same split as formatDurationHms but without zero padding: 3725 gives "1小时2分5秒".
        return new StringBuilder().append((hh == 0) ? "" : (hh + "小时"))
                .append((mm == 0) ? "" : (mm + "分"))
                .append((ss == 0) ? "" : (ss + "秒")).toString();
    }
}
