/*
 * Fetches a mini program access token from /cgi-bin/token under API_HOST and keeps it fresh on a
 * background thread. runThread starts an endless loop. Each pass calls getAccessToken to write the
 * answer into the caller's AccessToken, then calls storeToken. It then sleeps either until the
 * token nears expiry or for the retry wait. API_HOST is read on every fetch, so assigning it
 * redirects later requests.
 */
package cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken;

import cn.net.brivedex.common.http.jdk.HttpJdkUtil;
import cn.net.brivedex.common.http.jdk.pojo.ResData;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.JacksonMapper;
import cn.net.brivedex.common.util.Threads;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <!-- AccessTokenUtil -->
 *
 * 获取小程序接口调用凭证（getAccessToken），并由线程定时刷新
 **/
public class AccessTokenUtil {

    private static Logger logger = LoggerFactory.getLogger(AccessTokenUtil.class);

    /** 小程序接口地址，系统属性 wechat.api.host，默认 https://api.weixin.qq.com */
    public static String API_HOST = System.getProperty("wechat.api.host", "https://api.weixin.qq.com");

    /**
     * 启动令牌线程（线程名 wechat-miniprogram-token-appId）：获取令牌后调用 token.storeToken()，
     * 在有效期还剩 residueSecond 秒时重新获取，获取失败时等待 waitSecond 秒后重试。
     *
     * @param appId         小程序 appId
     * @param appSecret     小程序 appSecret
     * @param residueSecond 剩余有效期，即有效期还有 XX 秒时进行重新获取，为空时 30 秒
     * @param waitSecond    获取失败时等待休眠时间，为空时 60 秒
     * @param token         令牌对象
     */
    public static void runThread(String appId, String appSecret, Integer residueSecond, Integer waitSecond, AccessToken token) {
        // The loop has no exit, so each runThread call adds one more thread that runs until the
        // process ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        getAccessToken(appId, appSecret, token);
                        // storeToken runs after failures too, so a persistent store sees the
                        // errcode while the token field still holds any earlier value.
                        token.storeToken();
                        if (!token.isOk()) {
                            logger.error("微信小程序 appId: {}, 定时任务获取令牌失败, errcode: {} errmsg: {}",
                                    appId, token.getErrcode(), token.getErrmsg());
                            // Example: a null waitSecond waits 60 × 1000 = 60000 ms before the
                            // next try.
                            Threads.sleep((null == waitSecond ? 60 : waitSecond) * 1000L);
                        } else {
                            logger.debug("微信小程序 appId: {}, 定时任务获取令牌成功，expiresIn = {}", appId, token.getExpiresIn());
                            // Example: expires_in 7200 with a null residueSecond sleeps 1000 ×
                            // (7200 − 30) = 7170000 ms. A null expiresIn fails to unbox here, and
                            // the catch below turns that into a retry wait.
                            Threads.sleep(1000L * (token.getExpiresIn() - (null == residueSecond ? 30 : residueSecond)));
                        }
                    } catch (Exception e) {
                        logger.error("微信小程序 appId: " + appId + ", 定时任务获取令牌异常", e);
                        Threads.sleep((null == waitSecond ? 60 : waitSecond) * 1000L);
                    }
                }
            }
        }, "wechat-miniprogram-token-" + appId).start();
    }

    /**
     * 获取令牌，结果填入 token
     */
    private static void getAccessToken(String appId, String appSecret, AccessToken token) throws IOException {
        String url = API_HOST + "/cgi-bin/token?grant_type=client_credential&appid=" + appId + "&secret=" + appSecret;
        // 日志中不输出 secret
        logger.debug("url = {}", url.substring(0, url.indexOf('?')));

        HttpResult<ResData> result = HttpJdkUtil.get(url).send();
        JsonNode jsonNode = JacksonMapper.toNode(result.getData().getBody());
        // 获取失败时保留原令牌（可能仍在有效期内）
        if (jsonNode.has("access_token")) {
            token.setAccessToken(jsonNode.get("access_token").asText());
            // A successful answer without expires_in leaves expiresIn null.
            token.setExpiresIn(jsonNode.has("expires_in") ? jsonNode.get("expires_in").asInt() : null);
        }
        // errcode and errmsg are overwritten on every answer. A success after a failure resets
        // them to null, so isOk becomes true again.
        token.setErrcode(jsonNode.has("errcode") ? jsonNode.get("errcode").asInt() : null);
        token.setErrmsg(jsonNode.has("errmsg") ? jsonNode.get("errmsg").asText() : null);
    }
}
