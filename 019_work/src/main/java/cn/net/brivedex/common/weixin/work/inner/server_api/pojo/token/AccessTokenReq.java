/*
 * Carries the corp id and secret that the gettoken call places in its query string. build fills
 * both fields through the setters.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token;

import cn.net.brivedex.common.restful.body.Req;

/**
 * 获取 access_token 请求（GET /cgi-bin/gettoken）
 */
public class AccessTokenReq extends Req {

    /**
     * Neither argument is checked. A null one ends up as the text "null" in the URL that
     * WorkInnerUtil concatenates.
     */
    public static AccessTokenReq build(String corpId, String corpSecret) {
        AccessTokenReq req = new AccessTokenReq();
        req.setCorpId(corpId);
        req.setCorpSecret(corpSecret);
        return req;
    }

    // 企业ID
    private String corpId;
    // 应用的凭证密钥
    private String corpSecret;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getCorpSecret() {
        return corpSecret;
    }

    public void setCorpSecret(String corpSecret) {
        this.corpSecret = corpSecret;
    }
}
