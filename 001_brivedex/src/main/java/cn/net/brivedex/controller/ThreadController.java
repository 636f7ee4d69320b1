/*
 * Exposes HTTP endpoints under "thread" that keep one access-token thread per enabled miniprogram
 * from the configuration. check walks the configured miniprograms and, through checkThead, either
 * starts a token thread with ThreadUtil.tokenThread when no live thread's name ends with the
 * appId, or copies the live thread's id, name and state into the miniprogram's thread record.
 * interrupt sets or clears the interrupt flag on that record, and the token thread reads the flag
 * itself. printThreads writes the token threads it finds to standard output.
 */
package cn.net.brivedex.controller;

import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.util.BooleanUtil;
import cn.net.brivedex.config.WechatConfig;
import cn.net.brivedex.pojo.Miniprogram;
import cn.net.brivedex.service.RedisService;
import cn.net.brivedex.util.ThreadUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("thread")
public class ThreadController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private WechatConfig wechatConfig;
    @Autowired
    private RedisService redisService;


    @GetMapping("check")
    public BriveDexResult check() {

        List<Miniprogram> miniprograms = wechatConfig.getMiniprograms();
        for (Miniprogram m : miniprograms) {
            // Miniprograms whose enable value is not true are skipped, so no thread is started for
            // them and their thread record is not refreshed.
            if (BooleanUtil.isNotTrue(m.isEnable())) {
                continue;
            }
            checkThead(m);
        }

        return BriveDexResult.success();
    }

    /**
     * The lookup goes by thread-name suffix, so a live thread is found even when the record is
     * stale. On the start path, the id, name and state logged are whatever the record holds at
     * that moment.
     */
    private void checkThead(Miniprogram m) {
        final Thread thread = ThreadUtil.getThread(m.getAppId());
        if (Objects.isNull(thread)) {
            logger.warn("微信小程序令牌线程不存在：{} {}", m.getAppId(), m.getTitle());
            ThreadUtil.tokenThread(m, redisService);
            logger.info("微信小程序令牌线程已启动：{} {}", m.getAppId(), m.getTitle());
            logger.info("微信小程序令牌线程已启动：{} {} {}", m.getThread().getId(), m.getThread().getName(), m.getThread().getState());
        } else {
            m.getThread().setId(thread.getId());
            m.getThread().setName(thread.getName());
            m.getThread().setState(thread.getState());
            logger.info("微信小程序令牌线程已存在：{} {}", m.getAppId(), m.getTitle());
            logger.info("微信小程序令牌线程已存在：{} {} {}", thread.getId(), thread.getName(), thread.getState());
        }
    }

    @PostMapping("interrupt")
    public BriveDexResult interrupt(@RequestBody Map<String, Object> body) {
        logger.info("中断小程序令牌线程：{}", body);
        // A missing appId becomes the empty string and a missing interrupt key is read as "false".
        // If either key is present with a null value, toString throws.
        String appId = body.getOrDefault("appId", "").toString();
        boolean interrupt = BooleanUtil.toBoolean(body.getOrDefault("interrupt", "false").toString());
        Miniprogram miniprogram = wechatConfig.getMiniprogram(appId);
        if (Objects.isNull(miniprogram)) {
            logger.warn("发起中断小程序令牌线程，该小程序不存在：{}", appId);
        } else {
            // Setting true only logs here. The flag written below is what the token thread checks
            // in storeToken before stopping itself.
            if (interrupt) {
                logger.warn("发起中断小程序令牌线程成功：{}", appId);
            } else {
                logger.info("解除中断小程序令牌线程成功：{}", appId);
                // Clearing runs checkThead before the flag is reset, so a thread is started again
                // if none is alive for this appId.
                checkThead(miniprogram);
            }
            miniprogram.getThread().setInterrupt(interrupt);
        }
        return BriveDexResult.success();
    }

    @GetMapping("printThreads")
    public BriveDexResult printThreads() {

        // 打印小程序令牌线程信息
        Thread[] threads = new Thread[Thread.activeCount()];
        // Thread.enumerate fills the array from the current thread's group and its subgroups, and
        // activeCount is only an estimate. Unfilled slots therefore stay null and are skipped
        // below.
        Thread.enumerate(threads);
        for (Thread thread : threads) {
            if (Objects.isNull(thread)) {
                continue;
            }
            String threadName = thread.getName();
            if (threadName.startsWith("wechat-miniprogram-token")) {
                System.out.println("thread.getId() = " + thread.getId());
                System.out.println("thread.getName() = " + thread.getName());
                System.out.println("thread.isInterrupted() = " + thread.isInterrupted());
            }
        }

        return BriveDexResult.success();
    }

}
