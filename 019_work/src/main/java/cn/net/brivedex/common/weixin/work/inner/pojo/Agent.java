/*
 * Holds one enterprise application's identifiers, secret, log prefix and access token. The
 * AgentToken parameter picks the token's concrete type, so getAgentToken returns the caller's
 * AccessToken subclass without a cast. Every field is a plain value with no validation.
 */
package cn.net.brivedex.common.weixin.work.inner.pojo;

import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.TicketToken;

/**
 * 企业应用
 *
 * @param <AgentToken>        应用凭证类型
 * @param <JsApiTicket>       JsTicket凭证类型
 * @param <JsApiConfigTicket> JsConfigTicket凭证类型
 */
public class Agent<AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken> {

    // 企业微信ID
    private String corpId;
    // 应用ID
    private String agentId;
    // 应用的 Secret
    private String secret;
    // 日志前缀描述
    private String logPrevDesc;
    // 应用凭证
    private AgentToken agentToken;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getLogPrevDesc() {
        return logPrevDesc;
    }

    /**
     * When passed to JsapiTicketUtil as logPrevDesc, a null value adds no prefix to the log label.
     */
    public void setLogPrevDesc(String logPrevDesc) {
        this.logPrevDesc = logPrevDesc;
    }

    public AgentToken getAgentToken() {
        return agentToken;
    }

    public void setAgentToken(AgentToken agentToken) {
        this.agentToken = agentToken;
    }
}
