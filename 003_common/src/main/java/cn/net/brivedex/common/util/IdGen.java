/*
 * Strips the four hyphens from a random UUID, leaving 32 hex characters.
 */
package cn.net.brivedex.common.util;

import java.util.UUID;

/**
 * ID 生成工具类
 */
public class IdGen {

    /**
     * 不带横线的 UUID
     */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
