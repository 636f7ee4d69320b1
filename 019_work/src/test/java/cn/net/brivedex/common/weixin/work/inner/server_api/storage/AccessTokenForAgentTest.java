/*
 * Tests AccessTokenForAgent, which fetches an agent's access token through WorkStubs.STUB and
 * keeps it in static state looked up by corp id and agent id through getAgent. Each test first
 * registers a corp id of its own. The lookup is shared, so distinct ids keep one test's stored
 * token out of another. The Recorder from AccessTokenForCorpTest counts storeToken calls. This
 * shows whether the caller's own token object was filled and stored.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.storage;

import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.weixin.work.WorkStubs;
import cn.net.brivedex.common.weixin.work.inner.pojo.Agent;
import cn.net.brivedex.common.weixin.work.inner.pojo.Corp;
import cn.net.brivedex.common.weixin.work.inner.pojo.token.AccessToken;
import cn.net.brivedex.common.weixin.work.inner.server_api.pojo.token.AccessTokenRes;
import cn.net.brivedex.common.weixin.work.inner.server_api.storage.AccessTokenForCorpTest.Recorder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessTokenForAgentTest {

    @Test
    void initTokenForAgentByIdsStoresAgentToken() {
        WorkStubs.STUB.registerCorp("ww-agent", "agent-secret");
        // The overload that takes ids creates the token object itself, and its result carries the
        // token the server issued.
        InterfaceResult<AccessTokenRes> result = AccessTokenForAgent.initTokenForAgent("ww-agent", "1000002", "agent-secret");

        assertTrue(result.isSuccess());
        AccessToken token = AccessTokenForAgent.getAgent("ww-agent", "1000002").getAgentToken();
        // The stored token must hand back exactly the value in the call's result, and the server
        // must still accept that value as valid.
        assertEquals(result.getData().getToken(), token.takeToken());
        assertTrue(WorkStubs.STUB.validToken(token.takeToken()));
        assertEquals(AccessToken.TokenType.agent, token.getTokenType());
        assertEquals("1000002", token.getAgentId());
        // The lookup for another agent id under the same corp still returns an agent, but that
        // agent has no token.
        assertNull(AccessTokenForAgent.getAgent("ww-agent", "1000003").getAgentToken());
    }

    @Test
    void initTokenForAgentByCorpAndAgentStoresCallersToken() {
        WorkStubs.STUB.registerCorp("ww-agent-own", "agent-secret");
        Corp<AccessToken> corp = new Corp<>();
        corp.setCorpId("ww-agent-own");
        Agent<AccessToken, ?, ?> agent = new Agent<>();
        agent.setAgentId("1000002");
        agent.setSecret("agent-secret");
        Recorder token = new Recorder();
        AccessTokenForAgent.initTokenForAgent(corp, agent, token);

        // A single init calls storeToken exactly once on the object the caller passed in.
        assertEquals(1, token.stored.size());
        // The agent entry holds the very object passed in, not a copy.
        assertSame(token, AccessTokenForAgent.getAgent("ww-agent-own", "1000002").getAgentToken());
        assertTrue(WorkStubs.STUB.validToken(token.takeToken()));
    }

    @Test
    void runThreadInitTokenForAgentRefreshesToken() throws Exception {
        WorkStubs.STUB.registerCorp("ww-agent-thread", "agent-secret");
        Recorder token = new Recorder();
        // Residue is 4 and wait is 60 seconds. If WorkStubs.STUB gives the 5-second lifetime
        // asserted in the corp test, a new fetch comes about 1 second after each store.
        AccessTokenForAgent.runThreadInitTokenForAgent("ww-agent-thread", "1000002", "agent-secret", 4, 60, token);
        // Polls until at least two stores are recorded. The copies in stored keep each value after
        // the live object is overwritten.
        WorkStubs.await(() -> token.stored.size() >= 2);

        // Each refresh must bring a new token value rather than storing the same one again.
        assertNotEquals(token.stored.get(0).getValue(), token.stored.get(1).getValue());
        assertSame(token, AccessTokenForAgent.getAgent("ww-agent-thread", "1000002").getAgentToken());
    }
}
