/*
 * Serves HTTP GET endpoints under api that look up a configured mini program by the appId request
 * header. They return its access token or its trial or release server address map. Every lookup
 * goes through WechatConfig.getMiniprogram, and a null result yields a fail result. Each lookup
 * endpoint catches any exception, logs it with the appId and returns a generic error result
 * instead of letting it propagate. Each endpoint carries an ApiPermission name, and every one
 * except the token endpoint is marked required = false.
 */
package cn.net.brivedex.api.web;

import cn.net.brivedex.api.annotation.ApiPermission;
import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.util.BooleanUtil;
import cn.net.brivedex.config.WechatConfig;
import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessToken;
import cn.net.brivedex.pojo.Miniprogram;
import cn.net.brivedex.service.RedisService;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("api")
@RestController
public class ApiController {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RedisService redisService;

    @Autowired
    private WechatConfig wechatConfig;

    /**
     * 接口启动服务
     */
    @ApiPermission(name = "接口描述", required = false)
    @GetMapping({"", "index"})
    public BriveDexResult index() {
        // Needs no header or lookup, so it works as a plain liveness check.
        return BriveDexResult.success("服务启动成功");
    }

    /**
     * 获取小程序访问令牌
     *
     * @param appId
     * @return
     */
    @ApiPermission(name = "获取访问令牌")
    @GetMapping("getAccessToken")
    public BriveDexResult<String> getAccessToken(@RequestHeader("appId")String appId) {
        // Checks run in a fixed order: unknown appId, then no token held, then a token that is not
        // reported ok. Only a token that passes all three is returned as success.
        try {
            Miniprogram miniprogram = wechatConfig.getMiniprogram(appId);
            // 该账号不存在
            if (Objects.isNull(miniprogram)) {
                logger.warn("获取微信小程序 {}  的访问令牌, 该账号不存在", appId);
                return BriveDexResult.fail("fail", "该账号不存在");
            }

            // 令牌不存在
            AccessToken accessToken = miniprogram.getAccessToken();
            if (Objects.isNull(accessToken)) {
                return BriveDexResult.fail("fail", "该令牌不存在");
            }

            // A failed token is still an object here, so its errcode and errmsg are copied into
            // the fail message. For example, an errcode of 40013 would appear after the 错误码 text.
            if (BooleanUtil.isNotTrue(accessToken.isOk())) {
                return BriveDexResult.fail("fail", "获取小程序令牌失败，错误码：" + accessToken.getErrcode() + "，错误描述：" + accessToken.getErrmsg());
            }

            return BriveDexResult.success("获取小程序令牌成功", accessToken);
        } catch (Exception e) {
            // The appId goes into the log, while the caller sees only the generic message and not
            // the exception details.
            logger.error("获取小程序令牌异常: " + appId, e);
            return BriveDexResult.error("获取小程序令牌异常");
        }
    }

    /**
     * 获取体验环境服务地址
     *
     * @return
     */
    @ApiPermission(name = "获取体验环境服务地址", required = false)
    @GetMapping("getTrialServer")
    public BriveDexResult<Map> getTrialServer(@RequestHeader("appId")String appId) {
        try {
            Miniprogram miniprogram = wechatConfig.getMiniprogram(appId);
            // 体验环境服务地址不存在
            if (Objects.isNull(miniprogram)) {
                // Null means the appId itself is unknown, yet the message reports a missing trial
                // address.
                return BriveDexResult.fail("fail", "体验环境服务地址不存在");
            }

            // The trial server map is passed through as it is, with no check on its contents.
            return BriveDexResult.success("获取体验环境服务地址成功", miniprogram.getTrialServer());
        } catch (Exception e) {
            logger.error("获取体验环境服务地址异常: " + appId, e);
            return BriveDexResult.error("获取体验环境服务地址异常");
        }
    }

    /**
     * 获取生产环境服务地址
     *
     * @return
     */
    @ApiPermission(name = "获取生产环境服务地址", required = false)
    @GetMapping("getReleaseServer")
    public BriveDexResult<Map> getReleaseServer(@RequestHeader("appId")String appId) {
        try {
            Miniprogram miniprogram = wechatConfig.getMiniprogram(appId);
            // 生产环境服务地址不存在
            if (Objects.isNull(miniprogram)) {
                // As with the trial endpoint, an unknown appId is reported as a missing release
                // address.
                return BriveDexResult.fail("fail", "生产环境服务地址不存在");
            }
            // Mirrors getTrialServer but reads the release server map instead.
            return BriveDexResult.success("获取生产环境服务地址成功", miniprogram.getReleaseServer());
        } catch (Exception e) {
            logger.error("获取生产环境服务地址异常: " + appId, e);
            return BriveDexResult.error("获取生产环境服务地址异常");
        }
    }

}
