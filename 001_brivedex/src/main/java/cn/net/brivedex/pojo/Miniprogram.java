/*
 * Holds one mini program's configuration together with its live access token and a TokenThread
 * record. The configuration fields are plain values set through setters. accessToken stays null
 * until setAccessToken is called. thread is created with the object, so getThread returns a usable
 * record unless setThread has replaced it with null. trialServer and releaseServer are stored and
 * returned as the same Map references that were passed in.
 */
package cn.net.brivedex.pojo;

import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessToken;

import java.util.Map;

/**
 * 微信小程序（由 application.yml 的 wechat.miniprograms 绑定）
 */
public class Miniprogram {

    /** 小程序名称 */
    private String title;
    private String appId;
    private String appSecret;
    /** 是否启用 */
    private boolean enable;
    /** 体验环境服务地址 */
    private Map<String, String> trialServer;
    /** 生产环境服务地址 */
    private Map<String, String> releaseServer;
    /** 访问令牌 */
    private AccessToken accessToken;
    /** 令牌线程 */
    private TokenThread thread = new TokenThread();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Map<String, String> getTrialServer() {
        return trialServer;
    }

    public void setTrialServer(Map<String, String> trialServer) {
        this.trialServer = trialServer;
    }

    public Map<String, String> getReleaseServer() {
        return releaseServer;
    }

    public void setReleaseServer(Map<String, String> releaseServer) {
        this.releaseServer = releaseServer;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the shared TokenThread instance itself, so a change such as setInterrupt(true) made
     * through it is seen by every other holder of this record.
     */
    public TokenThread getThread() {
        return thread;
    }

    public void setThread(TokenThread thread) {
        this.thread = thread;
    }
}
