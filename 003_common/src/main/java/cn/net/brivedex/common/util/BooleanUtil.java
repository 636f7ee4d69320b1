package cn.net.brivedex.common.util;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 布尔工具类（基于 commons-lang3 BooleanUtils）
 */
public class BooleanUtil extends BooleanUtils {
}
