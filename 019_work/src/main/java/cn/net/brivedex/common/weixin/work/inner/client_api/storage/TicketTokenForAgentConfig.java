/*
 * Keeps the agent-config variant of the JS-API ticket, one entry per corp and agent pair, in its
 * own static concurrent map. That map is apart from the one used for the plain agent ticket, so
 * the same "corp:agent" key can hold a different ticket in each. initToken asks JsapiTicketUtil
 * for the agent-config ticket using the agent's current access token and builds a TicketToken
 * tagged agent_config from the response. It then stores that record, or copies it onto a ticket
 * the caller supplies and stores that instead; getTicket reads entries back. The
 * runThreadInitToken overloads funnel into one method that spawns a thread repeating initToken
 * forever. Each pause is timed from the returned expiry or from a fixed retry wait.
 */
package cn.net.brivedex.common.weixin.work.inner.client_api.storage;

import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.Threads;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketReqForAgentConfig;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketResForAgentConfig;
import cn.net.brivedex.common.weixin.work.inner.client_api.util.jsapi_ticket.JsapiTicketUtil;
import cn.net.brivedex.common.weixin.work.inner.pojo.Agent;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.TicketToken;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 部门应用配置 票据令牌容器
 */
public class TicketTokenForAgentConfig {

    private static Logger logger = LoggerFactory.getLogger(TicketTokenForAgentConfig.class);

    /**
     * 用于维护所有corp-agent-TicketToken的映射关系
     */
    private static Map<String, TicketToken> ticketMap = new ConcurrentHashMap<>();

    /**
     * Builds the lookup key as corpId, a colon, then agentId, e.g. "c1" and "1000002" give
     * "c1:1000002"; null parts are concatenated as the text "null".
     */
    private static String getMapKey(String corpId, String agentId) {
        return corpId + ":" + agentId;
    }

    /**
     * 根据corpId+agentId存储ticket
     */
    public static <TicketTokenAgentConfig extends TicketToken> void putTicket(String corpId, String agentId, TicketTokenAgentConfig ticketTokenAgentConfig) {
        // The token's storeToken hook runs first, and only then is the object placed in the map,
        // overwriting any earlier entry under the same key.
        ticketTokenAgentConfig.storeToken();
        ticketMap.put(getMapKey(corpId, agentId), ticketTokenAgentConfig);
    }

    /**
     * 根据corpId+agentId获取ticket，此处不会返回null对象
     */
    public static TicketToken getTicket(String corpId, String agentId) {
        // Never null: an absent key produces a fresh, empty TicketToken that is not inserted, so
        // each miss returns a different object and later lookups still miss.
        return ticketMap.getOrDefault(getMapKey(corpId, agentId), new TicketToken());
    }


    /**
     * Reads the four values from the agent and stores the result with default storage.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken>
    InterfaceResult<JsapiTicketResForAgentConfig> initToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        return initToken(corpId, agentId, logPrevDesc, agentToken, null);
    }

    /**
     * Like the single-argument form, but the supplied instance receives the fetched fields and
     * becomes the stored entry; null here means default storage.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken, TicketTokenAgentConfig extends TicketToken>
    InterfaceResult<JsapiTicketResForAgentConfig> initToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent, TicketTokenAgentConfig ticketTokenAgentConfig) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        return initToken(corpId, agentId, logPrevDesc, agentToken, ticketTokenAgentConfig);
    }

    /**
     * Same as the Agent form, for callers holding the values separately.
     */
    public static <AgentToken extends AccessToken> InterfaceResult<JsapiTicketResForAgentConfig> initToken(String corpId, String agentId, String logPrevDesc, AgentToken agentToken) {
        return initToken(corpId, agentId, logPrevDesc, agentToken, null);
    }

    /**
     * 重点方法
     *
     * @return 响应结果数据，不一定成功，执行前检查isSuccess()
     */
    public static <AgentToken extends AccessToken, TicketTokenAgentConfig extends TicketToken>
    InterfaceResult<JsapiTicketResForAgentConfig> initToken(String corpId, String agentId, String logPrevDesc, AgentToken agentToken, TicketTokenAgentConfig ticketTokenAgentConfig) {
        JsapiTicketReqForAgentConfig req = JsapiTicketReqForAgentConfig.build();

        // The access token is taken from agentToken at call time, so a refresh of that token
        // elsewhere is picked up on the next call.
        String accessToken = agentToken.takeToken();
        // Whether or not the call succeeds, this result object is what initToken returns after
        // storage.
        InterfaceResult<JsapiTicketResForAgentConfig> result = JsapiTicketUtil.getJsapiTicketForAgentConfig(logPrevDesc, accessToken, req);

        // A temporary record is filled on every call, even a failed one, so the map always
        // reflects the latest attempt's code and message.
        TicketToken ticketToken = new TicketToken();
        ticketToken.setCorpId(corpId);
        ticketToken.setAgentId(agentId);
        // The agent_config type tells these records apart from the agent-type ones built by
        // TicketTokenForAgent.
        ticketToken.setTokenType(TicketToken.TokenType.agent_config);
        ticketToken.setCode(result.getCode());
        ticketToken.setMsg(result.getMsg());
        // Local time serves as the response time when the call fails; a successful response
        // overrides it with its own resTime below.
        ticketToken.setResTime(DateUtil.nowLong());

        // Ticket value and expiry come only from a successful response. After a failure they are
        // whatever a new TicketToken holds, and that record still replaces the stored one.
        if (result.isSuccess()) {
            JsapiTicketResForAgentConfig data = result.getData();

            ticketToken.setValue(data.getTicket());
            ticketToken.setExpiresIn(data.getExpiresIn());
            ticketToken.setResTime(data.getResTime());
        }

        // With no custom ticket the temporary record is stored directly; otherwise it serves only
        // as the source for the copy below and is then dropped.
        if (Objects.isNull(ticketTokenAgentConfig)) {
            // 执行默认存储
            putTicket(corpId, agentId, ticketToken);
            logger.debug("企业应用ID: {}, 执行默认存储应用 jsApiConfig 票据令牌完成 ...", agentId);
        } else {
            // 执行自定义存储
            ticketTokenAgentConfig.setCorpId(ticketToken.getCorpId());
            // Each field is copied explicitly, so the caller's subclass keeps its own type and any
            // extra state while taking the new values; a new TicketToken field needs its own line
            // here.
            ticketTokenAgentConfig.setAgentId(ticketToken.getAgentId());
            ticketTokenAgentConfig.setTokenType(ticketToken.getTokenType());
            ticketTokenAgentConfig.setCode(ticketToken.getCode());
            ticketTokenAgentConfig.setMsg(ticketToken.getMsg());
            ticketTokenAgentConfig.setValue(ticketToken.getValue());
            ticketTokenAgentConfig.setExpiresIn(ticketToken.getExpiresIn());
            ticketTokenAgentConfig.setResTime(ticketToken.getResTime());

            // The caller's object itself goes into the map, so every later refresh rewrites that
            // same instance in place before putting it again.
            putTicket(corpId, agentId, ticketTokenAgentConfig);
            logger.debug("企业应用ID: {}, 执行自定义存储应用 jsApiConfig 票据令牌完成 ...", agentId);
        }

        // The caller gets the remote result unchanged; storage has already happened by the time it
        // returns, on both success and failure.
        return result;

    }

    /**
     * Starts the refresh loop for the agent with the default 30-second lead, 60-second retry wait
     * and default storage.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken>
    void runThreadInitToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, null, null, null);
    }

    /**
     * Caller-chosen lead time and retry wait; null in either falls back to 30 or 60 seconds inside
     * the loop.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken>
    void runThreadInitToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent, Integer residueSecond, Integer waitSecond) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, residueSecond, waitSecond, null);
    }

    /**
     * Refreshes onto the given ticket instance with default timings.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken, TicketTokenAgentConfig extends TicketToken>
    void runThreadInitToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent, TicketTokenAgentConfig ticketTokenAgentConfig) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, null, null, ticketTokenAgentConfig);
    }

    /**
     * All options come from the caller and are passed on unchanged after unpacking the agent.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken, TicketTokenAgentConfig extends TicketToken>
    void runThreadInitToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent, Integer residueSecond, Integer waitSecond,
                            TicketTokenAgentConfig ticketTokenAgentConfig) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, residueSecond, waitSecond, ticketTokenAgentConfig);
    }


    /**
     * Default timings and storage, without an Agent object.
     */
    public static <AgentToken extends AccessToken>
    void runThreadInitToken(String corpId, String agentId, String logPrevDesc, AgentToken agentToken) {
        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, null, null, null);
    }

    /**
     * Timings only, with default storage.
     */
    public static <AgentToken extends AccessToken>
    void runThreadInitToken(String corpId,
                            String agentId,
                            String logPrevDesc,
                            AgentToken agentToken,
                            Integer residueSecond, // 获取新令牌剩余秒数
                            Integer waitSecond) { // 等待秒数
        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, residueSecond, waitSecond, null);
    }

    /**
     * Custom ticket with default timings.
     */
    public static <AgentToken extends AccessToken, TicketTokenAgentConfig extends TicketToken> void runThreadInitToken(String corpId,
                                                                                                                       String agentId,
                                                                                                                       String logPrevDesc,
                                                                                                                       AgentToken agentToken,
                                                                                                                       TicketTokenAgentConfig ticketTokenAgentConfig) {
        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, null, null, ticketTokenAgentConfig);
    }

    /**
     * The single worker behind all overloads. Each call spawns a new thread and keeps no handle to
     * it, so repeated calls for one pair run parallel loops writing the same entry. The loop has
     * no exit condition.
     */
    public static <AgentToken extends AccessToken, TicketTokenAgentConfig extends TicketToken> void runThreadInitToken(String corpId,
                                                                                                                       String agentId,
                                                                                                                       String logPrevDesc,
                                                                                                                       AgentToken agentToken,
                                                                                                                       Integer residueSecond,// 获取新令牌剩余秒数
                                                                                                                       Integer waitSecond,// 等待秒数
                                                                                                                       TicketTokenAgentConfig ticketTokenAgentConfig) {
        // The anonymous Runnable captures the parameters, and they stay fixed for the life of the
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 每到 (expiresIn-residueSecond) 秒时重刷一次令牌
                while (true) {
                    try {
                        // An unsuccessful response returns normally, and initToken has already
                        // stored it before it is checked here; only thrown exceptions skip to the
                        // catch.
                        InterfaceResult<JsapiTicketResForAgentConfig> result = initToken(corpId, agentId, logPrevDesc, agentToken, ticketTokenAgentConfig);

                        if (result.isSuccess()) {
                            // expiresIn is an Integer taken from the response data and is unboxed
                            // in the sleep arithmetic below.
                            Integer expiresIn = result.getData().getExpiresIn();

                            logger.debug("企业应用ID: {}, 定时任务获取 应用配置 jsApiConfig 令牌 成功，expiresIn = {}", agentId, expiresIn);

                            // The pause is (expiresIn - lead) seconds converted to milliseconds.
                            // With expiresIn 7200 and residueSecond 300 it is (7200 - 300) * 1000
                            // = 6,900,000 ms, fetching five minutes before expiry; with
                            // residueSecond null the lead is 30 seconds.
                            Threads.sleep((expiresIn - (residueSecond == null ? 30 : residueSecond)) * 1000);
                        } else {
                            logger.error("企业应用ID: {}, 定时任务获取 应用配置 jsApiConfig 令牌 失败, errCode:{} errMsg:{}", agentId, result.getCode(), result.getMsg());

                            // After an unsuccessful result the loop waits waitSecond seconds, 60
                            // when null, i.e. 60,000 ms, then tries again.
                            Threads.sleep((waitSecond == null ? 60 : waitSecond) * 1000);
                        }
                    } catch (Exception e) {
                        // Any caught Exception is logged with its stack trace and followed by the
                        // same retry wait, so one failed attempt does not end the loop.
                        logger.error("企业应用ID: " + agentId + ", 定时任务获取 应用配置jsapi令牌 异常", e);
                        Threads.sleep((waitSecond == null ? 60 : waitSecond) * 1000);
                    }
                }
            }
        }).start();
    }
}
