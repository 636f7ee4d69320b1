/*
 * Response for the agent_config ticket call; it reads ticket and expires_in from the JSON after
 * the base class has parsed it.
 */
package cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket;

import cn.net.brivedex.common.restful.body.Res;
import cn.net.brivedex.common.weixin.work.inner.pojo.WechatRes;

import com.alibaba.fastjson.JSONObject;

/**
 * 获取应用的 jsapi_ticket 响应
 */
public class JsapiTicketResForAgentConfig extends WechatRes {

    // 生成签名所需的jsapi_ticket
    private String ticket;
    // 凭证的有效时间（秒）
    private Integer expiresIn;

    @Override
    public Res parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // On a failed call the method returns early, leaving ticket and expiresIn null.
        if (!this.isSuccess())
            return this;

        this.ticket = jsonObject.getString("ticket");
        // getInteger returns null when expires_in is absent, so expiresIn can be null even on
        // success.
        this.expiresIn = jsonObject.getInteger("expires_in");
        return this;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }
}
