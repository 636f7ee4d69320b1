/*
 * Caches one JS-API ticket per corp and agent pair in a static concurrent map and refreshes it
 * from the remote ticket endpoint. initToken reads the agent's access token and calls
 * JsapiTicketUtil. It copies the outcome into a TicketToken and stores it through putTicket,
 * either as a fresh object or on a ticket instance the caller supplies; getTicket reads the map
 * back. Every runThreadInitToken overload ends in one method that starts a thread calling
 * initToken in an endless loop. After a success it sleeps until shortly before expiry, and after a
 * failure or exception it waits a fixed time. The Agent-based overloads only unpack corpId,
 * agentId, logPrevDesc and the agent token before delegating.
 */
package cn.net.brivedex.common.weixin.work.inner.client_api.storage;

import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.Threads;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketReqForAgent;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketResForAgent;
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
 * 部门应用 票据令牌容器
 */
public class TicketTokenForAgent {

    private static Logger logger = LoggerFactory.getLogger(TicketTokenForAgent.class);

    /**
     * 用于维护所有corp-agent-TicketToken的映射关系
     */
    private static Map<String, TicketToken> ticketMap = new ConcurrentHashMap<>();

    /**
     * The key joins the two ids with a colon, so corp "c1" with agent "1000002" maps to
     * "c1:1000002"; a null id becomes the text "null" through string concatenation rather than
     * failing.
     */
    private static String getMapKey(String corpId, String agentId) {
        return corpId + ":" + agentId;
    }

    /**
     * 根据corpId+agentId存储ticket
     */
    public static <TicketTokenAgent extends TicketToken> void putTicket(String corpId, String agentId, TicketTokenAgent ticketTokenAgent) {
        // storeToken is invoked before the token is published in the map, so getTicket can see it
        // only after that call returns; a later put for the same key replaces the previous entry.
        ticketTokenAgent.storeToken();
        ticketMap.put(getMapKey(corpId, agentId), ticketTokenAgent);
    }

    /**
     * 根据corpId+agentId获取ticket，此处不会返回null对象
     */
    public static TicketToken getTicket(String corpId, String agentId) {
        // A missing key yields a new empty TicketToken on every call, and that default is not
        // added to the map, so filling it in changes nothing stored here.
        return ticketMap.getOrDefault(getMapKey(corpId, agentId), new TicketToken());
    }


    /**
     * Delegates with no custom ticket, so the result is stored as a plain TicketToken.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken>
    InterfaceResult<JsapiTicketResForAgent> initToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        return initToken(corpId, agentId, logPrevDesc, agentToken, null);
    }

    /**
     * Like the agent-only form, but the fetched values are copied onto the given ticket and that
     * instance is what gets stored; passing null behaves like the one-argument form.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken, Ticket extends TicketToken>
    InterfaceResult<JsapiTicketResForAgent> initToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent, Ticket ticket) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        return initToken(corpId, agentId, logPrevDesc, agentToken, ticket);
    }

    /**
     * Form for callers without an Agent object; uses default storage.
     */
    public static <AgentToken extends AccessToken> InterfaceResult<JsapiTicketResForAgent> initToken(String corpId, String agentId, String logPrevDesc, AgentToken agentToken) {
        return initToken(corpId, agentId, logPrevDesc, agentToken, null);
    }

    /**
     * 重点方法
     *
     * @return 响应结果数据，不一定成功，执行前检查isSuccess()
     */
    public static <AgentToken extends AccessToken, Ticket extends TicketToken>
    InterfaceResult<JsapiTicketResForAgent> initToken(String corpId, String agentId, String logPrevDesc, AgentToken agentToken, Ticket ticket) {
        // The request is built fresh on each call, and the access token is read from agentToken
        // just before the remote call, so whatever token it currently holds is used.
        JsapiTicketReqForAgent req = JsapiTicketReqForAgent.build();

        String accessToken = agentToken.takeToken();
        // This result is returned as is, success or failure, so callers still see the error code
        // and message.
        InterfaceResult<JsapiTicketResForAgent> result = JsapiTicketUtil.getJsapiTicketForAgent(logPrevDesc, accessToken, req);

        // A new record is made on every call and filled with the response's code and message;
        // resTime starts as the local current time so that a failed call still carries a
        // timestamp.
        TicketToken ticketToken = new TicketToken();
        ticketToken.setCorpId(corpId);
        ticketToken.setAgentId(agentId);
        ticketToken.setTokenType(TicketToken.TokenType.agent);
        ticketToken.setCode(result.getCode());
        ticketToken.setMsg(result.getMsg());
        ticketToken.setResTime(DateUtil.nowLong());

        // Only on success are value and expiresIn set and resTime replaced by the response's own
        // time. On failure those two stay as a new TicketToken leaves them, and the record is
        // still stored below, replacing any earlier ticket for the same key.
        if (result.isSuccess()) {
            JsapiTicketResForAgent data = result.getData();

            ticketToken.setValue(data.getTicket());
            ticketToken.setExpiresIn(data.getExpiresIn());
            ticketToken.setResTime(data.getResTime());
        }

        // Null means default storage with the freshly built record. Otherwise the caller's object
        // receives every field and is stored itself, so that same instance is overwritten and
        // stored again on each refresh.
        if (Objects.isNull(ticket)) {
            // 执行默认存储
            putTicket(corpId, agentId, ticketToken);
            logger.debug("企业应用ID: {}, 执行默认存储应用 jsApi 票据令牌 ...", agentId);
        } else {
            // 执行自定义存储
            ticket.setCorpId(ticketToken.getCorpId());
            // Fields are copied one by one from the temporary record; a field added to TicketToken
            // needs its own copy line here to reach the custom ticket.
            ticket.setAgentId(ticketToken.getAgentId());
            ticket.setTokenType(ticketToken.getTokenType());
            ticket.setCode(ticketToken.getCode());
            ticket.setMsg(ticketToken.getMsg());
            ticket.setValue(ticketToken.getValue());
            ticket.setExpiresIn(ticketToken.getExpiresIn());
            ticket.setResTime(ticketToken.getResTime());

            putTicket(corpId, agentId, ticket);
            logger.debug("企业应用ID: {}, 执行自定义存储应用 jsApi 票据令牌 ...", agentId);
        }

        return result;

    }


    /**
     * Unpacks the agent and starts the refresh thread with default timings and default storage.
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
     * Passes the caller's timings through; null for either keeps its default of 30 or 60 seconds
     * inside the loop.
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
     * Default timings, with each refresh written onto the given ticket and stored as that ticket.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken, TicketTokenAgent extends TicketToken>
    void runThreadInitToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent, TicketTokenAgent ticketTokenAgent) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, null, null, ticketTokenAgent);
    }

    /**
     * Fully specified Agent form; every argument reaches the worker unchanged.
     */
    public static <AgentToken extends AccessToken, JsApiTicket extends TicketToken, JsApiConfigTicket extends TicketToken, TicketTokenAgent extends TicketToken>
    void runThreadInitToken(Agent<AgentToken, JsApiTicket, JsApiConfigTicket> agent, Integer residueSecond, Integer waitSecond, TicketTokenAgent ticketTokenAgent) {
        String corpId = agent.getCorpId();
        String agentId = agent.getAgentId();
        String logPrevDesc = agent.getLogPrevDesc();
        AgentToken agentToken = agent.getAgentToken();

        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, residueSecond, waitSecond, ticketTokenAgent);
    }

    /**
     * Plain-argument form with default timings and default storage.
     */
    public static <AgentToken extends AccessToken>
    void runThreadInitToken(String corpId, String agentId, String logPrevDesc, AgentToken agentToken) {
        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, null, null, null);
    }

    /**
     * Timings only; storage stays default.
     */
    public static <AgentToken extends AccessToken> void runThreadInitToken(String corpId,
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
    public static <AgentToken extends AccessToken, TicketTokenAgent extends TicketToken> void runThreadInitToken(String corpId,
                                                                                                                 String agentId,
                                                                                                                 String logPrevDesc,
                                                                                                                 AgentToken agentToken,
                                                                                                                 TicketTokenAgent ticketTokenAgent) {
        runThreadInitToken(corpId, agentId, logPrevDesc, agentToken, null, null, ticketTokenAgent);
    }

    /**
     * Every call starts another thread with no check for one already running, so two calls for the
     * same pair run two loops that both write the same map key; this class never stops the thread.
     */
    public static <AgentToken extends AccessToken, TicketTokenAgent extends TicketToken> void runThreadInitToken(String corpId,
                                                                                                                 String agentId,
                                                                                                                 String logPrevDesc,
                                                                                                                 AgentToken agentToken,
                                                                                                                 Integer residueSecond,// 获取新令牌剩余秒数
                                                                                                                 Integer waitSecond,// 等待秒数
                                                                                                                 TicketTokenAgent ticketTokenAgent) {
        // The anonymous Runnable captures the method's parameters, so corpId, agentId, the timings
        // and the ticket stay fixed for the life of the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 每到 (expiresIn-residueSecond) 秒时重刷一次令牌
                while (true) {
                    try {
                        // A failed fetch comes back as an unsuccessful result and is stored by
                        // initToken like a success; only thrown exceptions, such as one from
                        // takeToken or the remote call, reach the catch below.
                        InterfaceResult<JsapiTicketResForAgent> result = initToken(corpId, agentId, logPrevDesc, agentToken, ticketTokenAgent);

                        if (result.isSuccess()) {
                            Integer expiresIn = result.getData().getExpiresIn();

                            logger.debug("企业应用ID: {}, 定时任务获取 应用 jsApi 令牌 成功，expiresIn = {}", agentId, expiresIn);

                            // Sleeps expiresIn minus residueSecond seconds, converted to
                            // milliseconds. With expiresIn 7200 and residueSecond null the default
                            // 30 gives (7200 - 30) * 1000 = 7,170,000 ms, so the next fetch comes
                            // 30 seconds before the old ticket lapses. A residueSecond at or above
                            // expiresIn gives a zero or negative argument to Threads.sleep.
                            Threads.sleep((expiresIn - (residueSecond == null ? 30 : residueSecond)) * 1000);
                        } else {
                            logger.error("企业应用ID: {}, 定时任务获取 应用 jsApi 令牌 失败, errCode:{} errMsg:{}", agentId, result.getCode(), result.getMsg());

                            // Retry delay after an unsuccessful result is waitSecond seconds,
                            // default 60, i.e. 60,000 ms.
                            Threads.sleep((waitSecond == null ? 60 : waitSecond) * 1000);
                        }
                    } catch (Exception e) {
                        // Catching Exception keeps the loop alive, and the same wait as for an
                        // unsuccessful result is applied before the next attempt.
                        logger.error("企业应用ID: " + agentId + ", 定时任务获取 应用jsapi令牌 异常", e);
                        Threads.sleep((waitSecond == null ? 60 : waitSecond) * 1000);
                    }
                }
            }
        }).start();
    }
}
