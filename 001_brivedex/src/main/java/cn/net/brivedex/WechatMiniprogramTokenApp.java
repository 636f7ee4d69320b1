/*
 * Starts the Spring Boot application with Redis repositories enabled, and registers a listener
 * that writes the process id to a file during startup.
 */
package cn.net.brivedex;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.context.ApplicationListener;
import org.springframework.data.redis.repository.configuration.EnableRedisRepositories;

@EnableRedisRepositories
@SpringBootApplication
public class WechatMiniprogramTokenApp {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(WechatMiniprogramTokenApp.class);
        // The listener must be added before run, because run publishes the startup events it
        // reacts to.
        application.addListeners(new ApplicationPidFileWriter());
        application.run(args);
    }

}
