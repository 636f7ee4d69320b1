/*
 * Request body carrying a single user ticket: build creates the request, and toJSONString
 * serializes it as an object with one user_ticket field.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.authentication.web_auth;

import cn.net.brivedex.common.restful.body.Req;

import com.alibaba.fastjson.JSONObject;

public class GetUserDetailReq extends Req {

    public static GetUserDetailReq build(String userTicket) {
        GetUserDetailReq req = new GetUserDetailReq();
        req.setUserTicket(userTicket);
        return req;
    }

    private String userTicket;

    @Override
    public String toJSONString() {
        JSONObject params = new JSONObject();
        // The snake_case key is the name used in the serialized body and differs from the Java
        // property name.
        params.put("user_ticket", getUserTicket());
        return params.toJSONString();
    }

    public String getUserTicket() {
        return userTicket;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }
}
