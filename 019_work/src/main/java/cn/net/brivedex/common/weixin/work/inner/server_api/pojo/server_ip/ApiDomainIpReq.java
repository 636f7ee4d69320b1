/*
 * Request for the API domain IP list, which carries no parameters, so toJSONString yields an empty
 * JSON object.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.server_ip;

import cn.net.brivedex.common.restful.body.Req;

import com.alibaba.fastjson.JSONObject;

public class ApiDomainIpReq extends Req {

    public static ApiDomainIpReq build() {
        return new ApiDomainIpReq();
    }

    @Override
    public String toJSONString() {
        JSONObject params = new JSONObject();
        // Serializes to {} rather than an empty string.
        return params.toJSONString();
    }
}
