/*
 * Validates 15- or 18-character identity numbers in stages: character set and weighted sum, a
 * two-digit region prefix looked up in cityCodes, then year, month and day fields, and for 18
 * characters a check character chosen by the weighted sum modulo 11. Any failed stage returns
 * false at once; a 15-character code that passes the field checks is accepted without a check
 * character.
 */
package com.demo.app.common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public final class IdCardUtils {

    //省、直辖市代码表
    final static Map<Integer, String> cityCodes;
    //每位加权因子
    final static int[] weights;
    // 第18位校验码对照表
    final static int[] checkCodes;

    static {
        cityCodes = new HashMap<Integer, String>();
        cityCodes.put(11, "");
        cityCodes.put(12, "");
        cityCodes.put(13, "");
        cityCodes.put(14, "");
        cityCodes.put(15, "");
        cityCodes.put(21, "");
        cityCodes.put(22, "");
        cityCodes.put(23, "");
        cityCodes.put(31, "");
        cityCodes.put(32, "");
        cityCodes.put(33, "");
        cityCodes.put(34, "");
        cityCodes.put(35, "");
        cityCodes.put(36, "");
        cityCodes.put(37, "");
        cityCodes.put(41, "");
        cityCodes.put(42, "");
        cityCodes.put(43, "");
        cityCodes.put(44, "");
        cityCodes.put(45, "");
        cityCodes.put(46, "");
        cityCodes.put(50, "");
        cityCodes.put(51, "");
        cityCodes.put(52, "");
        cityCodes.put(53, "");
        cityCodes.put(54, "");
        cityCodes.put(61, "");
        cityCodes.put(62, "");
        cityCodes.put(63, "");
        cityCodes.put(64, "");
        cityCodes.put(71, "");
        cityCodes.put(81, "");
        cityCodes.put(82, "");
        cityCodes.put(91, "");
        // Characters are stored as int so the code's last char can be compared directly against an
        // entry.
        checkCodes = new int[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        weights = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    }

    /**
     * 校验身份号码
     * 1~2位为省级代码
     * 7~14位为出生年月日 （yyyyMMdd）
     * 第18位为校验码 0~9的数字 和 x.
     */
    public static boolean isValidIdCard(String code) {
        boolean success = false;
        if (code == null || (code.length() != 15 && code.length() != 18)) {
            return success;
        }
        char[] cs = code.toUpperCase().toCharArray();
        int power = 0;
        for (int i = 0; i < cs.length; i++) {
            // An X ends the loop only in the last position; anywhere else it fails the digit test.
            if (i == cs.length - 1 && cs[i] == 'X') {
                break;
            }
            if (cs[i] < '0' || cs[i] > '9') {
                return success;
            }
            // The last character is excluded from the sum, so weights are applied to at most the
            // first 17 characters.
            if (i < cs.length - 1) {
                power += (cs[i] - '0') * weights[i];
            }
        }
        //省级校验
        if (!cityCodes.containsKey(Integer.valueOf(code.substring(0, 2)))) {
            return success;
        }
        //日期校验
        String birthday;
        if (code.length() == 15) {
            // A 15-character code carries a two-digit year, read as 19xx, so its year always lies
            // between 1900 and 1999.
            birthday = "19" + code.substring(6, 8);
        } else {
            birthday = code.substring(6, 10);
        }
        int year = Integer.parseInt(birthday);
        if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)) {
            return success;
        }
        int month;
        if (code.length() == 15) {
            month = Integer.parseInt(code.substring(8, 10));
        } else {
            month = Integer.parseInt(code.substring(10, 12));
        }
        if (month <= 0 || month > 12) {
            return success;
        }
        int day;
        if (code.length() == 15) {
            day = Integer.parseInt(code.substring(10, 12));
        } else {
            day = Integer.parseInt(code.substring(12, 14));
        }
        // Days are only checked against 1 to 31, not against the length of the given month.
        if (day <= 0 || day > 31) {
            return success;
        }
        if (code.length() == 15) {
            return true;
        }
        // Example: a weighted sum of 100 gives 100 % 11 = 1, so the last character must equal
        // checkCodes[1].
        success = cs[cs.length - 1] == checkCodes[power % 11];
        return success;
    }

}
