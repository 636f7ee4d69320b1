/*
 * UTF8, DEFAULT and DEFAULT_CHARSET all point to the same StandardCharsets.UTF_8 object, and
 * UTF8_NAME is its name.
 */
package cn.net.brivedex.common.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符集常量
 */
public class CharsetUtil {

    public static final String UTF8_NAME = "UTF-8";

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    public static final Charset DEFAULT = UTF8;

    public static final Charset DEFAULT_CHARSET = UTF8;
}
