/*
 * Runs once after Spring Boot startup and walks the configured mini programs. For each enabled one
 * it starts a token thread through `ThreadUtil`, passing along the shared `RedisService`. Disabled
 * ones are only logged as a warning with their title.
 */
package cn.net.brivedex.runner;

import cn.net.brivedex.config.WechatConfig;
import cn.net.brivedex.pojo.Miniprogram;
import cn.net.brivedex.service.RedisService;
import cn.net.brivedex.util.ThreadUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * cn.net.brivedex.runner.AccessTokenRunner
 */
@Component
public class AccessTokenRunner implements ApplicationRunner {

    private Logger logger = LoggerFactory.getLogger(AccessTokenRunner.class);

    @Autowired
    private WechatConfig wechatConfig;
    @Autowired
    private RedisService redisService;

    /**
     * `ApplicationRunner` runs after the application context is ready, so the mini programs are
     * already bound when this method reads them.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {

        // Mini programs are processed in configured order.
        List<Miniprogram> list = wechatConfig.getMiniprograms();
        for (Miniprogram miniprogram : list) {
            // 检测小程序状态
            if (!miniprogram.isEnable()) {
                logger.warn("微信小程序 【{}】 未启用", miniprogram.getTitle());
                continue;
            }
            // 启用小程序令牌线程
            ThreadUtil.tokenThread(miniprogram, redisService);
        }
    }

}
