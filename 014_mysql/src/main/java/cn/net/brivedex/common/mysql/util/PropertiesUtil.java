/*
 * Loads properties/mysql.properties from the classpath once, when the class is initialised, and
 * hands out the shared Properties object.
 */
package cn.net.brivedex.common.mysql.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUtil {
    static Logger logger = LoggerFactory.getLogger(PropertiesUtil.class);
    /**
     * Stays null when loading throws an IOException, so callers of getProperties must handle a
     * null result.
     */
    static Properties properties;

    static {
        // 注意， 配置文件在 resources 目录之下，可以直接读取
        try (InputStream in = ResourceUtil.getResource("properties/mysql.properties")) {
            properties = new Properties();
            properties.load(in);
            logger.debug("加载 mysql.properties 成功：{}", properties.stringPropertyNames());
        } catch (IOException e) {
            logger.error("加载 mysql.properties 异常", e);
            properties = null;
        }
    }


    public static Properties getProperties() {
        return properties;
    }


}
