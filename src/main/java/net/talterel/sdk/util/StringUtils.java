/*
 * Treats both null and a zero-length string as empty; a string of only spaces is not empty.
 */
package net.talterel.sdk.util;

/**
 * 文字列ユーティリティです。<br>
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
