/*
 * Checks DateUtils' date formatting, its age-based relative time and its today test, using inputs
 * built relative to the current clock so the cases hold on any run day.
 */
package com.demo.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    /**
     * Formats the moment the given number of minutes ago; minutes is a long, so 20 days (28800
     * minutes) times 60000 stays within range.
     */
    private static String ago(long minutes, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    @Test
    public void isoDatesShowAsYearMonthDay() {
        // Zero padding is dropped from month and day, and the time part is ignored.
        assertEquals("2019-3-5", DateUtils.toYmd("2019-03-05T08:09:10"));
    }

    @Test
    public void relativeTimeByAge() {
        String full = "yyyy-MM-dd HH:mm:ss";
        // Two minutes ago gives 2, five days ago gives 5, and twenty days ago gives the plain
        // yyyy-MM-dd date.
        assertEquals("2", DateUtils.formatRelativeTime(ago(2, full)));
        assertEquals("5", DateUtils.formatRelativeTime(ago(5 * 1440, full)));
        assertEquals(ago(20 * 1440, "yyyy-MM-dd"), DateUtils.formatRelativeTime(ago(20 * 1440, full)));
        // A string with a T separator, unlike the yyyy-MM-dd HH:mm:ss inputs above, yields Unknown
        // instead of an age.
        assertEquals("Unknown", DateUtils.formatRelativeTime("2019-03-05T08:09:10"));
    }

    @Test
    public void todayOnlyForTodaysDate() {
        assertTrue(DateUtils.isToday(DateUtils.currentDateTime()));
        assertFalse(DateUtils.isToday(ago(2 * 1440, "yyyy-MM-dd HH:mm:ss")));
        // An empty string counts as not today.
        assertFalse(DateUtils.isToday(""));
    }
}
