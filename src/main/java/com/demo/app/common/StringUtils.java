/*
 * String helpers for emptiness checks, phone-number validation by regex, truncation and copying
 * text to the system clipboard. All members are static, and the only state is two precompiled
 * patterns.
 */
package com.demo.app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public final class StringUtils {

    /**
     * Eleven digits: a leading 1, then a digit from 3 to 9, then nine more digits. For example,
     * 13812345678 matches and 12812345678 does not.
     */
    private static final Pattern mobilePattern = Pattern.compile("^1[3-9]\\d{9}$");
    // 手机号或固定电话(可带区号)
    private static final Pattern phonePattern = Pattern.compile("^(1[3-9]\\d{9}|(0\\d{2,3}-?)?\\d{7,8})$");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Unlike isEmpty, whitespace-only text such as "  " counts as blank because of the trim.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isMobileNumber(String text) {
        return text != null && mobilePattern.matcher(text).matches();
    }

    /**
     * Accepts either a mobile number or a 7–8 digit number, optionally preceded by a 3–4 digit
     * prefix starting with 0 and an optional hyphen. For example, "010-12345678" and "1234567"
     * both match.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && phonePattern.matcher(text).matches();
    }

    /** 超过maxLength时截取前maxLength个字符 */
    public static String truncate(String text, int maxLength) {
        // text must be non-null. A negative maxLength makes substring throw for any text that is
        // not empty.
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
