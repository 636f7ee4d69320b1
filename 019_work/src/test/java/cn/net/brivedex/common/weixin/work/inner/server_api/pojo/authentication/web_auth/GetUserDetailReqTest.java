/*
 * Checks that a request built from a single value serializes to a JSON object holding only the
 * user_ticket field with that value.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.authentication.web_auth;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GetUserDetailReqTest {

    @Test
    void toJSONStringHasUserTicket() {
        assertEquals("{\"user_ticket\":\"TICKET\"}", GetUserDetailReq.build("TICKET").toJSONString());
    }
}
