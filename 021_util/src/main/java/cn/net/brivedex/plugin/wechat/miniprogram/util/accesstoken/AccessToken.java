/*
 * Holds one mini program token answer: the token, its lifetime in seconds, and errcode and errmsg.
 * AccessTokenUtil's refresh thread writes these fields and then calls storeToken, while other
 * threads read them, hence the volatile fields.
 */
package cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken;

import cn.net.brivedex.common.util.StringUtil;

/**
 * <!-- AccessToken -->
 *
 * 小程序接口调用凭证（access_token）
 * <p>
 * 默认情况下令牌存储在本对象中，如需持久化存储，则需要对 storeToken、takeToken 方法进行重写。
 **/
public class AccessToken {

    /** access_token	获取到的凭证 */
    private volatile String accessToken;
    /** expires_in	凭证有效时间，单位：秒 */
    private volatile Integer expiresIn;
    /** errcode	错误码 */
    private volatile Integer errcode;
    /** errmsg	错误信息 */
    private volatile String errmsg;

    /**
     * 是否获取成功
     */
    public boolean isOk() {
        // Success needs a non-blank token and an errcode that is absent or 0. A failed refresh
        // keeps the old token but sets errcode, so isOk turns false even while that old token is
        // still held.
        return StringUtil.isNotBlank(accessToken) && (errcode == null || errcode == 0);
    }

    /**
     * 存储令牌，每次获取令牌后调用（默认存储在本对象中）
     */
    public void storeToken() {
    }

    /**
     * 取出令牌
     *
     * @return 令牌
     */
    public String takeToken() {
        return accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
