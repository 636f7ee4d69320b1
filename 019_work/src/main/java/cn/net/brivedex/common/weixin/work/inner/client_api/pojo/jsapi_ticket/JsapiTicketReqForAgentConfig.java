/*
 * Request with no fields of its own; build() returns a new instance that is passed to
 * JsapiTicketUtil.getJsapiTicketForAgentConfig.
 */
package cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket;

import cn.net.brivedex.common.restful.body.Req;

/**
 * 获取应用的 jsapi_ticket 请求（GET /cgi-bin/ticket/get?type=agent_config）
 */
public class JsapiTicketReqForAgentConfig extends Req {

    public static JsapiTicketReqForAgentConfig build() {
        return new JsapiTicketReqForAgentConfig();
    }
}
