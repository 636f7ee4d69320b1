/*
 * Simple endpoints for exercising Redis. The root path returns "success". `set` stores the current
 * date-time under the key "test" with an expiry. `get` reads that key back and returns it.
 */
package cn.net.brivedex.controller;

import cn.net.brivedex.common.util.DateTimeUtil;
import cn.net.brivedex.service.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * cn.net.brivedex.controller.IndexController
 */
@RestController
public class IndexController {

    @Autowired
    private RedisService redisService;

    @RequestMapping
    public String index() {
        return "success";
    }

    @RequestMapping("set")
    public String set() {

        String value = DateTimeUtil.nowDayTime();

        // The value expires after 10 units as interpreted by `RedisService`. A `get` after that
        // returns whatever `RedisService` yields for a missing key.
        redisService.setWithExpire("test", value, 10L);

        System.out.println("Redis 设置数据成功: " + value);

        return "success";
    }

    @RequestMapping("get")
    public String get() {
        String value = redisService.get("test");
        System.out.println("Redis 设置数据成功: " + value);
        return value;
    }

}
