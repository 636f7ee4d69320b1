/*
 * Emptiness checks for maps that accept null; a null map counts as empty.
 */
package cn.net.brivedex.common.util;

import java.util.Map;

/**
 * Map 工具类
 */
public class MapUtil {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
