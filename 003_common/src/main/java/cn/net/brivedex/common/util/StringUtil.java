/*
 * Extends commons-lang3 StringUtils, so all of its static helpers are reachable through this
 * class, and adds UTF-8 conversions and random codes.
 */
package cn.net.brivedex.common.util;

import cn.net.brivedex.common.charset.CharsetUtil;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类（基于 commons-lang3 StringUtils）
 */
public class StringUtil extends StringUtils {

    /**
     * 字符串转 UTF-8 字节数组
     */
    public static byte[] getBytes(String str) {
        return getBytes(str, CharsetUtil.UTF8);
    }

    /**
     * UTF-8 字节数组转字符串
     */
    public static String toString(byte[] bytes) {
        return toEncodedString(bytes, CharsetUtil.UTF8);
    }

    /**
     * 随机码（字母和数字）
     */
    public static String getRandomCode(int length) {
        // Draws letters and digits; a length of 0 yields an empty string and a negative length
        // throws IllegalArgumentException.
        return RandomStringUtils.randomAlphanumeric(length);
    }
}
