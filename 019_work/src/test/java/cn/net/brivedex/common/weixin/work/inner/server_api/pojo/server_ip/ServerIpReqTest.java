/*
 * Checks that the ApiDomainIpReq and CallbackIpReq builders, which take no parameters, both
 * serialize to an empty JSON object.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.server_ip;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ServerIpReqTest {

    @Test
    void toJSONStringIsEmptyObject() {
        assertEquals("{}", ApiDomainIpReq.build().toJSONString());
        assertEquals("{}", CallbackIpReq.build().toJSONString());
    }
}
