/*
 * Request for the callback IP list with no parameters, built and serialized the same way as the
 * API domain IP request.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.server_ip;

import cn.net.brivedex.common.restful.body.Req;

import com.alibaba.fastjson.JSONObject;

public class CallbackIpReq extends Req {

    public static CallbackIpReq build() {
        return new CallbackIpReq();
    }

    @Override
    public String toJSONString() {
        JSONObject params = new JSONObject();
        // The body is always the literal {}.
        return params.toJSONString();
    }
}
