/*
 * Holds one access_token together with the corp, agent and token kind it was fetched for, the
 * result code and message of the fetch, its lifetime in seconds and the time it was fetched.
 * storeToken is an empty hook and takeToken returns the value field. A subclass that overrides
 * both can keep tokens somewhere other than this object.
 */
package cn.net.brivedex.common.weixin.work.inner.pojo.token;

/**
 * 企业微信 access_token 凭证
 * <p>
 * 默认情况下凭证存储在内存中，如需持久化存储，则需要对 storeToken、takeToken 方法进行重写。
 */
public class AccessToken {

    /**
     * 凭证类型
     */
    public enum TokenType {
        // 通讯录
        address_book,
        // 应用
        agent
    }

    // 企业微信ID
    private String corpId;
    // 应用ID
    private String agentId;
    // 凭证类型
    private TokenType tokenType;
    // 获取结果代码
    private String code;
    // 获取结果信息
    private String msg;
    // 凭证值
    private String value;
    // 凭证有效时间，单位：秒
    private Integer expiresIn;
    // 获取凭证的时间
    private Long resTime;

    /**
     * 存储凭证，每次获取凭证后调用（默认存储在内存中）
     */
    public void storeToken() {
    }

    /**
     * 取出凭证
     *
     * @return 凭证值
     */
    public String takeToken() {
        // Returns whatever setValue last stored, or null before that. resTime and expiresIn are
        // not consulted here, so an expired token is still returned.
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
        // The field is boxed, so it is null until it is set, and unboxing it before then throws.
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
