/*
 * Holds one jsapi_ticket with the corp and agent it belongs to, its ticket type, the code and
 * message from fetching it, its lifetime in seconds and the time it was fetched. Its fields match
 * AccessToken's, but it declares its own TokenType enum, so the two kinds of type values are
 * distinct types. storeToken is an empty hook and takeToken returns value. Both are meant to be
 * overridden to persist tickets.
 */
package cn.net.brivedex.common.weixin.work.inner.pojo.token;

/**
 * 企业微信 jsapi_ticket 票据令牌
 * <p>
 * 默认情况下票据存储在内存中，如需持久化存储，则需要对 storeToken、takeToken 方法进行重写。
 */
public class TicketToken {

    /**
     * 票据类型
     */
    public enum TokenType {
        // 应用（wx.config 所用）
        agent,
        // 应用配置（wx.agentConfig 所用）
        agent_config
    }

    // 企业微信ID
    private String corpId;
    // 应用ID
    private String agentId;
    // 票据类型
    private TokenType tokenType;
    // 获取结果代码
    private String code;
    // 获取结果信息
    private String msg;
    // 票据值
    private String value;
    // 票据有效时间，单位：秒
    private Integer expiresIn;
    // 获取票据的时间
    private Long resTime;

    /**
     * 存储票据，每次获取票据后调用（默认存储在内存中）
     */
    public void storeToken() {
    }

    /**
     * 取出票据
     *
     * @return 票据值
     */
    public String takeToken() {
        // Returns the value last set, or null before that. Expiry is not checked here, so the
        // caller has to compare expiresIn and resTime itself.
        return value;
    }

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

    public TokenType getTokenType() {
        return tokenType;
    }

    public void setTokenType(TokenType tokenType) {
        this.tokenType = tokenType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getExpiresIn() {
        // The field is boxed and stays null until it is set, so unboxing it early throws.
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Long getResTime() {
        return resTime;
    }

    public void setResTime(Long resTime) {
        this.resTime = resTime;
    }
}
