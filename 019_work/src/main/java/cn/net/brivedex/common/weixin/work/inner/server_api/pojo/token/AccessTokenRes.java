/*
 * Adds the token and its lifetime in seconds to the errcode check. access_token and expires_in are
 * read only after the base parse reports success.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token;

import cn.net.brivedex.common.restful.body.Res;
import cn.net.brivedex.common.weixin.work.inner.pojo.WechatRes;

import com.alibaba.fastjson.JSONObject;

/**
 * 获取 access_token 响应
 */
public class AccessTokenRes extends WechatRes {

    // 获取到的凭证
    private String token;
    // 凭证的有效时间（秒）
    private Integer expiresIn;

    @Override
    public Res parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // On failure, token and expiresIn stay null, so callers must check isSuccess before
        // reading them.
        if (!this.isSuccess())
            return this;

        this.token = jsonObject.getString("access_token");
        this.expiresIn = jsonObject.getInteger("expires_in");
        return this;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }
}
