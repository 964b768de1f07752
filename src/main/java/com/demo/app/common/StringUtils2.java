/*
 * A second set of static helpers: an emptiness check, reformatting of server timestamps for
 * display, and random file names.
 */
package com.demo.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

public final class StringUtils2 {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** 把服务器的时间(yyyy-MM-ddTHH:mm:ss)格式化为 yyyy-MM-dd HH:mm，无法解析时原样返回 */
    public static String formatTime(String time) {
        try {
            // Both formats use the default time zone, so the hour is not shifted. Only the T
            // separator and the seconds are dropped, and parse ignores any text after the seconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /** 生成不重复的文件名(不含扩展名) */
    public static String generateFileName() {
        // A random UUID has 36 characters; removing its four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
