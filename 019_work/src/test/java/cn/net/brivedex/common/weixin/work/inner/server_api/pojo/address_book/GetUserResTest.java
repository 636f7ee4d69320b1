/*
 * Checks that GetUserRes.parse fills the object from a JSON answer and returns that same instance,
 * so calls can be chained, and that isSuccess tells an errcode of 0 apart from a nonzero one.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.address_book;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GetUserResTest {

    @Test
    void parseSuccessAndErrorAnswers() {
        GetUserRes ok = new GetUserRes();
        assertSame(ok, ok.parse("{\"errcode\":0,\"errmsg\":\"ok\",\"userid\":\"zhangsan\"}"));
        assertTrue(ok.isSuccess());

        GetUserRes error = new GetUserRes();
        error.parse("{\"errcode\":60111,\"errmsg\":\"userid not found\"}");
        assertFalse(error.isSuccess());
        // The numeric errcode in the JSON comes back from getErrCode as a string.
        assertEquals("60111", error.getErrCode());
        assertEquals("userid not found", error.getErrMsg());
    }
}
