/*
 * Loads the classpath file properties/mysql.properties once, during class initialisation, and
 * returns that same shared Properties object to every caller of getProperties.
 */
package cn.net.brivedex.common.mysql5;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUtil {

    static Logger logger = LoggerFactory.getLogger(PropertiesUtil.class);

    static Properties properties;

    static {
        try (InputStream in = ResourceUtil.getResource("properties/mysql.properties")) {
            properties = new Properties();
            properties.load(in);
        } catch (IOException e) {
            logger.error("加载 mysql.properties 异常", e);
            // After an IOException the field stays null, so getProperties returns null and callers
            // must check for it.
            properties = null;
        }
    }

    public static Properties getProperties() {
        return properties;
    }

}
