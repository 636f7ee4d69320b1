package cn.net.brivedex.common.util;

import org.apache.commons.io.FileUtils;

/**
 * 文件工具类（基于 commons-io FileUtils）
 */
public class FileUtil extends FileUtils {
}
