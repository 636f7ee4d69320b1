/*
 * Empty Spring configuration class that declares no beans of its own.
 */
package cn.net.brivedex.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class RedisConfig {
}
