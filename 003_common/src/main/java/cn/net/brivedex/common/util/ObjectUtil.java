/*
 * Unchecked generic cast; a wrong target type fails only later, at the caller's assignment.
 */
package cn.net.brivedex.common.util;

/**
 * 对象工具类
 */
public class ObjectUtil {

    /**
     * 强制类型转换
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
