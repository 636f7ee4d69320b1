/*
 * Request with no fields of its own; build() just returns a new instance for
 * JsapiTicketUtil.getJsapiTicketForAgent.
 */
package cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket;

import cn.net.brivedex.common.restful.body.Req;

/**
 * 获取企业的 jsapi_ticket 请求（GET /cgi-bin/get_jsapi_ticket）
 */
public class JsapiTicketReqForAgent extends Req {

    public static JsapiTicketReqForAgent build() {
        return new JsapiTicketReqForAgent();
    }
}
