package cn.net.brivedex.common.weixin.work.inner.server_api.storage;

import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.Threads;
import cn.net.brivedex.common.weixin.work.inner.pojo.Agent;
import cn.net.brivedex.common.weixin.work.inner.pojo.Corp;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.TicketToken;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenReq;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenRes;
import cn.net.brivedex.common.weixin.work.inner.server_api.util.WorkInnerUtil;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AccessToken-应用凭证 相关方法类。
 * <p>
 * <p>
 * 定义了 应用 的 Token 全局缓存方法。<br/>
 * 提供了 应用 的 Token 定时维护方法。
 * <p>
 * ================================<br/>
 * 默认情况下 应用 的 Token 存储在内存中:<br/>
 * 如无需使用 Token 持久化存储，则无需做多余的操作。<br/>
 * 如需使用 Token 持久化存储，则需要对 {@see storeToken} 等相关方法进行重写。<br/>
 * ================================
 */
public class AccessTokenForAgent {

    /**
     * Logger shared by every refresh thread this class starts.
     */
    private static Logger logger = LoggerFactory.getLogger(AccessTokenForAgent.class);

    /**
     * Agents are cached by "corpId:agentId". ConcurrentHashMap lets the refresh threads and
     * callers read and write entries at the same time without extra locking.
     */
    private static Map<String, Agent> agentMap = new ConcurrentHashMap<String, Agent>();

    /**
     * String concatenation turns a null id into the text "null", so this never throws. For
     * example, corp "ww1" and agent "1000002" give "ww1:1000002".
     */
    private static String getMapKey(String corpId, String agentId) {
        return corpId + ":" + agentId;
    }

    /**
     * 存储 Agent 凭证到缓存，方便统一管理。
     *
     * @param corpId        企业微信ID。
     * @param agentId       应用ID。
     * @param agent         凭证（Token）相关数据对象。
     * @param <AgentToken>  应用凭证类型
     * @param <JsApiTicket> JsTicket凭证类型
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken> void putAgent(String corpId,
                                                                                                                                        String agentId,
                                                                                                                                        Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent) {
        // The token is stored before the agent is put in the map. If getAgentToken() returns null,
        // or storeToken throws, the map is left unchanged.
        agent.getAgentToken().storeToken();
        agentMap.put(getMapKey(corpId, agentId), agent);
    }

    /**
     * 从缓存中获取 Agent 相关数据对象。
     *
     * @param corpId        企业微信ID。
     * @param agentId       应用ID。
     * @param <AgentToken>  应用凭证类型
     * @param <JsApiTicket> JsTicket凭证类型
     * @return Agent 相关数据对象
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken> Agent<AgentToken, JsApiTicket, JsApiConfigTicket> getAgent(String corpId, String agentId) {
        // For a missing key this returns a new Agent that is not in the map. Changes to it are
        // kept only after putAgent is called. The default object is created on every call, even
        // when the key exists.
        return agentMap.getOrDefault(getMapKey(corpId, agentId), new Agent<AgentToken, JsApiTicket, JsApiConfigTicket>());
    }

    /**
     * 初始化应用的 Token。
     *
     * @param corp  企业对象。
     * @param agent 应用对象。
     * @return InterfaceResult
     */
    public static InterfaceResult<AccessTokenRes> initTokenForAgent(Corp corp,
                                                                    Agent agent) {
        // Reads the ids and secret from the passed objects and stores a default AccessToken.
        String corpId = corp.getCorpId();
        String agentId = agent.getAgentId();
        String agentSecret = agent.getSecret();
        return initTokenForAgent(corpId, agentId, agentSecret, null);
    }

    /**
     * 初始化应用的 Token。
     *
     * @param corp       企业对象。
     * @param agent      应用对象。
     * @param agentToken 自定义的 应用凭证 对象
     * @return InterfaceResult
     */
    public static <AgentToken extends AccessToken> InterfaceResult<AccessTokenRes> initTokenForAgent(Corp corp,
                                                                                                     Agent agent,
                                                                                                     AgentToken agentToken) {
        String corpId = corp.getCorpId();
        String agentId = agent.getAgentId();
        String agentSecret = agent.getSecret();

        // The custom token object is the one that ends up cached. Its fields are overwritten by
        // the fetch.
        return initTokenForAgent(corpId, agentId, agentSecret, agentToken);
    }

    /**
     * 初始化应用的 Token。
     *
     * @param corpId      企业微信ID。
     * @param agentId     应用ID。
     * @param agentSecret 应用的 Secret。
     * @return InterfaceResult
     */
    public static InterfaceResult<AccessTokenRes> initTokenForAgent(String corpId,
                                                                    String agentId,
                                                                    String agentSecret) {
        return initTokenForAgent(corpId, agentId, agentSecret, null);
    }

    /**
     * 初始化应用的 Token。
     *
     * @param corpId        企业微信ID。
     * @param agentId       应用ID。
     * @param agentSecret   应用的 Secret。
     * @param agentToken    自定义的 应用凭证 对象。若为空，则存储为默认对象。
     * @param <AgentToken>  应用凭证类型
     * @param <JsApiTicket> JsTicket凭证类型
     * @return InterfaceResult
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken> InterfaceResult<AccessTokenRes> initTokenForAgent(String corpId,
                                                                                                                                                                              String agentId,
                                                                                                                                                                              String agentSecret,
                                                                                                                                                                              AgentToken agentToken) {
        // Each call makes one remote token request. No cached value is checked first.
        AccessTokenReq req = AccessTokenReq.build(corpId, agentSecret);
        InterfaceResult<AccessTokenRes> result = WorkInnerUtil.getAccessToken(req);
        AccessToken accessToken = new AccessToken();
        accessToken.setCorpId(corpId);
        accessToken.setAgentId(agentId);
        accessToken.setTokenType(AccessToken.TokenType.agent);
        accessToken.setCode(result.getCode());
        accessToken.setMsg(result.getMsg());
        // The local time is a fallback. On success it is replaced by the response's resTime.
        accessToken.setResTime(DateUtil.nowLong());
        // On failure only the code, message and time are filled in. The failed token is still
        // stored below and replaces any token cached for this key.
        if (result.isSuccess()) {
            AccessTokenRes data = result.getData();
            accessToken.setValue(data.getToken());
            accessToken.setExpiresIn(data.getExpiresIn());
            accessToken.setResTime(data.getResTime());
        }

        // With no custom object, a new plain AccessToken is cached on every call.
        if (Objects.isNull(agentToken)) {
            Agent agent = getAgent(corpId, agentId);
            agent.setAgentToken(accessToken);
            putAgent(corpId, agentId, agent);
            logger.debug("企业微信ID: {}, 应用ID: {}, 执行默认存储应用令牌完成 ...", corpId, agentId);
        } else {
            // The fetched fields are copied into the caller's object. The same instance is then
            // reused and updated in place on each refresh.
            agentToken.setCorpId(corpId);
            agentToken.setAgentId(agentId);
            agentToken.setTokenType(accessToken.getTokenType());
            agentToken.setCode(accessToken.getCode());
            agentToken.setMsg(accessToken.getMsg());
            agentToken.setValue(accessToken.getValue());
            agentToken.setExpiresIn(accessToken.getExpiresIn());
            agentToken.setResTime(accessToken.getResTime());

            // Fetch, update and put are separate steps. Two concurrent calls for the same key can
            // each put their own token, and the last put wins.
            Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent = getAgent(corpId, agentId);
            agent.setAgentToken(agentToken);
            putAgent(corpId, agentId, agent);
            logger.debug("企业微信ID: {}, 应用ID: {}, 执行自定义存储应用令牌完成 ...", corpId, agentId);
        }

        // The raw interface result is returned, not the stored token, so the caller checks success
        // itself.
        return result;
    }

    /**
     * 初始化应用的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corp  企业对象。
     * @param agent 应用对象。
     */
    public static void runThreadInitTokenForAgent(Corp corp, Agent agent) {
        String corpId = corp.getCorpId();
        String agentId = agent.getAgentId();
        String agentSecret = agent.getSecret();
        // Null residue and wait select the 30 s and 60 s defaults inside the thread.
        runThreadInitTokenForAgent(corpId, agentId, agentSecret, null, null, null);
    }

    /**
     * 初始化应用的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corp       企业对象。
     * @param agent      应用对象。
     * @param agentToken 自定义的 应用凭证 对象
     */
    public static <AgentToken extends AccessToken> void runThreadInitTokenForAgent(Corp corp,
                                                                                   Agent agent,
                                                                                   AgentToken agentToken) {
        String corpId = corp.getCorpId();
        String agentId = agent.getAgentId();
        String agentSecret = agent.getSecret();

        runThreadInitTokenForAgent(corpId, agentId, agentSecret, null, null, agentToken);
    }

    /**
     * 初始化应用的 Token 线程。
     *
     * @param corp           企业对象。
     * @param agent          应用对象。
     * @param residueSecond  剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond     获取失败时等待休眠时间。
     */
    public static void runThreadInitTokenForAgent(Corp corp,
                                                  Agent agent,
                                                  Integer residueSecond,
                                                  Integer waitSecond) {
        String corpId = corp.getCorpId();
        String agentId = agent.getAgentId();
        String agentSecret = agent.getSecret();

        runThreadInitTokenForAgent(corpId, agentId, agentSecret, residueSecond, waitSecond, null);
    }

    /**
     * 初始化应用的 Token 线程。
     *
     * @param corp           企业对象。
     * @param agent          应用对象。
     * @param residueSecond  剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond     获取失败时等待休眠时间。
     * @param agentToken     自定义的 应用凭证 对象
     * @param <AgentToken>
     */
    public static <AgentToken extends AccessToken> void runThreadInitTokenForAgent(Corp corp,
                                                                                   Agent agent,
                                                                                   Integer residueSecond,
                                                                                   Integer waitSecond,
                                                                                   AgentToken agentToken) {
        String corpId = corp.getCorpId();
        String agentId = agent.getAgentId();
        String agentSecret = agent.getSecret();

        runThreadInitTokenForAgent(corpId, agentId, agentSecret, residueSecond, waitSecond, agentToken);
    }

    /**
     * 初始化应用的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corpId      企业微信ID。
     * @param agentId     应用ID。
     * @param agentSecret 应用的 Secret。
     */
    public static void runThreadInitTokenForAgent(String corpId, String agentId, String agentSecret) {
        runThreadInitTokenForAgent(corpId, agentId, agentSecret, null, null, null);
    }

    /**
     * 初始化应用的 Token 线程。
     * 默认情况下，剩余有效期（residueSecond）为 30 秒，获取失败等待休眠（waitSecond）时间为 60 秒。
     *
     * @param corpId        企业微信ID。
     * @param agentId       应用ID。
     * @param agentSecret   应用的 Secret。
     * @param agentToken    自定义的 应用凭证 对象。若为空，则存储为默认对象。
     * @param <AgentToken>  应用凭证类型
     */
    public static <AgentToken extends AccessToken> void runThreadInitTokenForAgent(String corpId,
                                                                                   String agentId,
                                                                                   String agentSecret,
                                                                                   AgentToken agentToken) {
        runThreadInitTokenForAgent(corpId, agentId, agentSecret, null, null, agentToken);
    }

    /**
     * 初始化应用的 Token 线程。
     *
     * @param corpId        企业微信ID。
     * @param agentId       应用ID。
     * @param agentSecret   应用的 Secret。
     * @param residueSecond 剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond    获取失败时等待休眠时间。
     */
    public static void runThreadInitTokenForAgent(String corpId,
                                                  String agentId,
                                                  String agentSecret,
                                                  Integer residueSecond,
                                                  Integer waitSecond) {
        runThreadInitTokenForAgent(corpId, agentId, agentSecret, residueSecond, waitSecond, null);
    }

    /**
     * 初始化应用的 Token 线程。
     *
     * @param corpId        企业微信ID。
     * @param agentId       应用ID。
     * @param agentSecret   应用的 Secret。
     * @param residueSecond 剩余有效期，即有效期还有 XX 秒时进行重新获取。
     * @param waitSecond    获取失败时等待休眠时间。
     * @param agentToken    自定义的 应用凭证 对象。若为空，则存储为默认对象。
     * @param <AgentToken>  应用凭证类型
     */
    public static <AgentToken extends AccessToken> void runThreadInitTokenForAgent(String corpId,
                                                                                   String agentId,
                                                                                   String agentSecret,
                                                                                   Integer residueSecond,
                                                                                   Integer waitSecond,
                                                                                   AgentToken agentToken) {
        // Each call starts one new unnamed thread whose loop never exits. Calling it twice for the
        // same corp and agent gives two loops writing the same map key.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // A failed fetch is cached before the result is checked, so during the
                        // wait the map holds the failed token.
                        InterfaceResult<AccessTokenRes> result = initTokenForAgent(corpId, agentId, agentSecret, agentToken);
                        if (!result.isSuccess()) {
                            logger.error("企业微信ID: {}, 应用ID: {}, 定时任务获取 应用令牌 失败, errCode:{} errMsg:{}",
                                    corpId, agentId, result.getCode(), result.getMsg());
                            // Sleeps waitSecond, or 60 s when it is null: 60 * 1000 = 60000 ms.
                            Threads.sleep((null == waitSecond ? 60 : waitSecond) * 1000);
                        } else {
                            // If the response carries no expiresIn, unboxing throws a
                            // NullPointerException. The catch below handles it and waits as for a
                            // failure.
                            Integer expiresIn = result.getData().getExpiresIn();
                            logger.debug("企业微信ID: {}, 应用ID: {}, 定时任务获取 应用令牌 成功，expiresIn = {}",
                                    corpId, agentId, expiresIn);

                            // Wakes residueSecond early, 30 s by default. For example, expiresIn
                            // 7200 gives (7200 - 30) * 1000 = 7170000 ms.
                            Threads.sleep(1000 * (expiresIn - (null == residueSecond ? 30 : residueSecond)));
                        }
                    } catch (Exception e) {
                        // Any exception from the request, from storeToken or from unboxing lands
                        // here. The loop continues after the wait.
                        logger.error("企业微信ID: " + corpId + ", 应用ID: " + agentId + ", 定时任务获取 应用令牌 异常", e);
                        Threads.sleep((null == waitSecond ? 60 : waitSecond) * 1000);
                    }
                }
            }
        }).start();
    }
}
