/*
 * Tests ticket storage for agents against the shared stub. TicketTokenForAgent and
 * TicketTokenForAgentConfig each fetch a jsapi ticket with an agent's access token, and the stored
 * ticket is then looked up by corp id and agent id. Each test uses a distinct corp id, so stored
 * tickets stay apart. Recorder swaps in a ticket that logs every store. This shows when the
 * caller's own object is kept and when background refresh writes new values.
 */
package cn.net.brivedex.common.weixin.work.inner.client_api.storage;

import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.weixin.work.WorkStubs;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketResForAgent;
import cn.net.brivedex.common.weixin.work.inner.client_api.pojo.jsapi_ticket.JsapiTicketResForAgentConfig;
import cn.net.brivedex.common.weixin.work.inner.pojo.Agent;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.TicketToken;
import cn.net.brivedex.common.weixin.work.inner.server_api.storage.AccessTokenForAgent;
import cn.net.brivedex.stubs.WechatStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * TicketTokenForAgent 和 TicketTokenForAgentConfig
 */
class TicketTokenForAgentTest {

    /** 类初始化时启动替身服务器（无效凭证的测试不经过 agent()） */
    static final WechatStub STUB = WorkStubs.STUB;

    /** 记录每次 storeToken 时的票据值 */
    static class Recorder extends TicketToken {
        /**
         * Copy-on-write list, because the refresh thread adds while the test thread reads sizes.
         */
        final List<String> stored = new CopyOnWriteArrayList<>();

        @Override
        public void storeToken() {
            // Records the value instead of persisting it, so tests can count stores and compare
            // values.
            stored.add(getValue());
        }
    }

    /** 取得应用凭证的应用 */
    static Agent<AccessToken, TicketToken, TicketToken> agent(String corpId) {
        // The stub must know the corp and secret before initTokenForAgent asks it for a token.
        STUB.registerCorp(corpId, "agent-secret");
        AccessTokenForAgent.initTokenForAgent(corpId, "1000002", "agent-secret");
        Agent<AccessToken, TicketToken, TicketToken> agent = new Agent<>();
        agent.setCorpId(corpId);
        agent.setAgentId("1000002");
        agent.setLogPrevDesc("测试应用");
        // Reuses the agent token that initTokenForAgent stored, so ticket calls carry a token the
        // stub issued.
        agent.setAgentToken(AccessTokenForAgent.<AccessToken, TicketToken, TicketToken>getAgent(corpId, "1000002").getAgentToken());
        return agent;
    }

    @Test
    void initTokenStoresTicketsByDefault() {
        Agent<AccessToken, TicketToken, TicketToken> agent = agent("ww-ticket");

        InterfaceResult<JsapiTicketResForAgent> result = TicketTokenForAgent.initToken(agent);
        TicketToken ticket = TicketTokenForAgent.getTicket("ww-ticket", "1000002");
        assertTrue(result.isSuccess());
        // With no ticket object given, initToken stores one itself, and the lookup holds the
        // ticket from the response.
        assertEquals(result.getData().getTicket(), ticket.takeToken());
        assertEquals(TicketToken.TokenType.agent, ticket.getTokenType());
        // 5 matches the lifetime the stub was started with in WorkStubs.
        assertEquals(5, ticket.getExpiresIn());

        InterfaceResult<JsapiTicketResForAgentConfig> configResult = TicketTokenForAgentConfig.initToken(agent);
        TicketToken configTicket = TicketTokenForAgentConfig.getTicket("ww-ticket", "1000002");
        assertTrue(configResult.isSuccess());
        assertEquals(configResult.getData().getTicket(), configTicket.takeToken());
        assertEquals(TicketToken.TokenType.agent_config, configTicket.getTokenType());
        // The two ticket kinds are fetched separately and must hold different values.
        assertNotEquals(ticket.takeToken(), configTicket.takeToken());
    }

    @Test
    void initTokenStoresCallersTicket() {
        Agent<AccessToken, TicketToken, TicketToken> agent = agent("ww-ticket-own");
        Recorder ticket = new Recorder();
        Recorder configTicket = new Recorder();
        TicketTokenForAgent.initToken(agent, ticket);
        TicketTokenForAgentConfig.initToken(agent, configTicket);

        // The caller's ticket is stored exactly once, and the lookup returns that same object.
        assertEquals(1, ticket.stored.size());
        assertSame(ticket, TicketTokenForAgent.getTicket("ww-ticket-own", "1000002"));
        assertEquals(1, configTicket.stored.size());
        assertSame(configTicket, TicketTokenForAgentConfig.getTicket("ww-ticket-own", "1000002"));
    }

    @Test
    void invalidAgentTokenGivesFailedTicket() {
        AccessToken invalid = new AccessToken();
        invalid.setValue("invalid");

        // With an access token the stub never issued, initToken fails with code 40014.
        assertEquals("40014", TicketTokenForAgent.initToken("ww-ticket-bad", "1000002", null, invalid).getCode());
        // A failed fetch still leaves a stored ticket, but that ticket holds no value.
        assertNull(TicketTokenForAgent.getTicket("ww-ticket-bad", "1000002").takeToken());
        assertEquals("40014", TicketTokenForAgentConfig.initToken("ww-ticket-bad", "1000002", null, invalid).getCode());
        // The config ticket keeps the failure code instead.
        assertEquals("40014", TicketTokenForAgentConfig.getTicket("ww-ticket-bad", "1000002").getCode());
    }

    @Test
    void runThreadInitTokenRefreshesTickets() throws Exception {
        Agent<AccessToken, TicketToken, TicketToken> agent = agent("ww-ticket-thread");
        Recorder ticket = new Recorder();
        Recorder configTicket = new Recorder();
        // 有效期 5 秒，剩余 4 秒时重新获取：每秒一个新票据
        TicketTokenForAgent.runThreadInitToken(agent, 4, 60, ticket);
        // Each refresh stores into the Recorder passed in, and those stores are what the wait
        // below counts.
        TicketTokenForAgentConfig.runThreadInitToken(agent, 4, 60, configTicket);
        // Waits up to 10 seconds for two stores on each ticket. If they never arrive, the reads of
        // the second value below fail.
        WorkStubs.await(() -> ticket.stored.size() >= 2 && configTicket.stored.size() >= 2);

        // Consecutive refreshes must bring a new ticket value.
        assertNotEquals(ticket.stored.get(0), ticket.stored.get(1));
        assertNotEquals(configTicket.stored.get(0), configTicket.stored.get(1));
    }
}
