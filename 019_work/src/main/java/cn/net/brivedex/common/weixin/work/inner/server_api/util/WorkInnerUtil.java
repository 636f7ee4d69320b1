/*
 * Calls the enterprise WeChat gettoken endpoint. It builds the URL from API_HOST and the request's
 * corp id and secret, then passes it to SendUtil.sendGet together with a fresh AccessTokenRes to
 * fill, a log label and this class's logger.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.util;

import cn.net.brivedex.common.restful.SendUtil;
import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenReq;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 企业内部开发 服务端API
 */
public class WorkInnerUtil {

    private static Logger logger = LoggerFactory.getLogger(WorkInnerUtil.class);

    /** 企业微信接口地址，系统属性 wechat.work.api.host，默认 https://qyapi.weixin.qq.com */
    public static String API_HOST = System.getProperty("wechat.work.api.host", "https://qyapi.weixin.qq.com");

    /**
     * 获取 access_token
     *
     * @param req 企业ID 和 应用的凭证密钥
     * @return 响应结果数据，不一定成功，执行前检查isSuccess()
     */
    public static InterfaceResult<AccessTokenRes> getAccessToken(AccessTokenReq req) {
        // API_HOST is read here on every call, but its default comes from the system property only
        // once, when the class loads. Setting the property later has no effect unless the field
        // itself is reassigned.
        String url = API_HOST + "/cgi-bin/gettoken?corpid=" + req.getCorpId() + "&corpsecret=" + req.getCorpSecret();
        return SendUtil.sendGet("企业微信ID: " + req.getCorpId() + ", 获取 access_token ", url, req, new AccessTokenRes(), logger);
    }
}
