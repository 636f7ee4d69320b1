/*
 * Builds the two jsapi_ticket GET URLs from WorkInnerUtil.API_HOST and an access token. Each is
 * sent through SendUtil.sendGet with a fresh response object of the matching type and a log label.
 * When the caller supplies logPrevDesc, it is placed in front of that label.
 */
package cn.net.brivedex.common.weixin.work.inner.client_api.util.jsapi_ticket;

import cn.net.brivedex.common.restful.SendUtil;
import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketReqForAgent;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketReqForAgentConfig;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketResForAgent;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketResForAgentConfig;
import cn.net.brivedex.common.weixin.work.inner.server_api.util.WorkInnerUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取 jsapi_ticket（接口地址见 WorkInnerUtil.API_HOST）
 */
public class JsapiTicketUtil {

    private static Logger logger = LoggerFactory.getLogger(JsapiTicketUtil.class);

    /**
     * 获取企业的 jsapi_ticket（wx.config 所用）
     *
     * @param logPrevDesc 日志前缀描述
     * @param accessToken 应用的 access_token
     * @return 响应结果数据，不一定成功，执行前检查isSuccess()
     */
    public static InterfaceResult<JsapiTicketResForAgent> getJsapiTicketForAgent(String logPrevDesc, String accessToken, JsapiTicketReqForAgent req) {
        // The access token is appended to the query string as given, without URL encoding.
        String url = WorkInnerUtil.API_HOST + "/cgi-bin/get_jsapi_ticket?access_token=" + accessToken;
        return SendUtil.sendGet(prev(logPrevDesc) + "获取企业的 jsapi_ticket ", url, req, new JsapiTicketResForAgent(), logger);
    }

    /**
     * 获取应用的 jsapi_ticket（wx.agentConfig 所用）
     *
     * @param logPrevDesc 日志前缀描述
     * @param accessToken 应用的 access_token
     * @return 响应结果数据，不一定成功，执行前检查isSuccess()
     */
    public static InterfaceResult<JsapiTicketResForAgentConfig> getJsapiTicketForAgentConfig(String logPrevDesc, String accessToken, JsapiTicketReqForAgentConfig req) {
        String url = WorkInnerUtil.API_HOST + "/cgi-bin/ticket/get?access_token=" + accessToken + "&type=agent_config";
        // A new JsapiTicketResForAgentConfig is created for each call, so separate calls never
        // share a response object.
        return SendUtil.sendGet(prev(logPrevDesc) + "获取应用的 jsapi_ticket ", url, req, new JsapiTicketResForAgentConfig(), logger);
    }

    private static String prev(String logPrevDesc) {
        // A null prefix adds nothing, while "AppA" becomes "AppA, ", so the label reads "AppA,
        // 获取企业的 jsapi_ticket ".
        return logPrevDesc == null ? "" : logPrevDesc + ", ";
    }
}
