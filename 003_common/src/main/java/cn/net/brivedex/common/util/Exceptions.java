/*
 * CodecUtil and JacksonMapper use this to rethrow library exceptions without a throws clause, and
 * the original exception stays reachable as the cause.
 */
package cn.net.brivedex.common.util;

/**
 * 异常工具类
 */
public class Exceptions {

    /**
     * 将受检异常包装为非受检异常，非受检异常原样返回
     */
    public static RuntimeException unchecked(Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException(e);
    }
}
