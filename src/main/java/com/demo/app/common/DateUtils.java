/*
 * Formats and parses date strings for display, mainly turning a stored timestamp into a short
 * relative value. Parsing goes through parseDate, which returns null on failure, and callers treat
 * null as unknown or false. Comparisons by calendar day use per-thread formatters from ThreadLocal
 * fields, since one SimpleDateFormat must not be shared across threads.
 */
package com.demo.app.common;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 提供日期的格式化处理工具类
 */
@SuppressLint("SimpleDateFormat")
public final class DateUtils {

    // 默认日期格式化方式
    private static final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final ThreadLocal<SimpleDateFormat> threadFullFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> threadDayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> threadMinuteFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> threadEmptyFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> threadIsoFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }
    };

    /**
     * 将日期字符串解析为日期，解析失败时返回null
     */
    private static Date parseDate(String text) {
        // Builds a new formatter on each call, so no ThreadLocal is needed here.
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 将ISO时间字符串转化为时间格式字符串
     */
    public static String toYmd(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Fields come from the formatter's own calendar, which parse has set to the parsed time;
        // the month is zero-based, hence the +1, and month and day are not zero-padded.
        Calendar cal = format.getCalendar();
        return new StringBuffer().append(cal.get(Calendar.YEAR))
                .append("-").append(cal.get(Calendar.MONTH) + 1)
                .append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
    }

    /**
     * 动态格式化时间
     */
    public static String formatRelativeTime(String text) {
        Date time = parseDate(text);
        if (time == null) {
            return "Unknown";
        }
        String ftime = null;
        Calendar cal = Calendar.getInstance();
        // 判断是否为今天(24小时制)
        String curDate = threadDayFormat.get().format(cal.getTime());
        String paramDate = threadDayFormat.get().format(time);

        // 今天 24小时内
        if (curDate.equals(paramDate)) {
            // Same local day: whole hours elapsed, truncated; under one hour it returns minutes,
            // never less than 1. Example: 90 minutes ago gives "1" (hour) and 30 seconds ago also
            // gives "1" (minute), since no unit is included.
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);

            if (hour == 0) {
                ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "";
            } else {
                ftime = hour + "";
            }
            return ftime;
        }

        // Dividing epoch milliseconds by 86400000 counts days from UTC midnight, so days can be 0
        // here when the local dates differ but both times fall in the same UTC day.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);

        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0) {
                ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "";
            } else {
                ftime = hour + "";
            }
        } else if (days == 1) {
            ftime = "";
        } else if (days == 2) {
            ftime = "";
        } else if (days > 2 && days <= 10) {
            // From 3 to 10 days the count itself is returned, beyond 10 the plain yyyy-MM-dd date;
            // a negative count, meaning a time in the future, lands in the final else.
            ftime = days + "";
        } else if (days > 10) {
            ftime = threadDayFormat.get().format(time);
        } else {
            ftime = "";
        }
        return ftime;
    }

    /**
     * 返回当前时间
     */
    public static String currentDateTime() {
        // Uses a fresh formatter, so the result is in the full seconds format in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * 比较date是不是今天
     */
    public static boolean isToday(String datetime) {

        Date time = parseDate(datetime);
        Date now = new Date();
        // An unparsable string is never today.
        return time != null && threadDayFormat.get().format(now).equals(threadDayFormat.get().format(time));
    }

}
