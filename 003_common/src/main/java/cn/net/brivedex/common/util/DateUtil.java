/*
 * Current-time helpers built on System.currentTimeMillis.
 */
package cn.net.brivedex.common.util;

import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 当前时间戳（毫秒）
     */
    public static long nowLong() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间（yyyy-MM-dd HH:mm:ss）
     */
    public static String formatDayTime() {
        return DateTimeUtil.nowDayTime();
    }

    /**
     * 从现在起若干秒后的时间
     */
    public static Date addSeconds(int seconds) {
        // seconds * 1000L widens to long before multiplying, which avoids int overflow;
        // addSeconds(60) gives now plus 60000 ms.
        return new Date(nowLong() + seconds * 1000L);
    }
}
