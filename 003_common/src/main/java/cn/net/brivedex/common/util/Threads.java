/*
 * Sleep helper with no checked exception.
 */
package cn.net.brivedex.common.util;

/**
 * 线程工具类
 */
public class Threads {

    /**
     * 休眠若干毫秒，被中断时恢复中断标记
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the flag again keeps the interruption visible to callers that check
            // isInterrupted or Thread.interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
