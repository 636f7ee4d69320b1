/*
 * Checks that WechatResult reports success only through the success builder: a fail with a nonzero
 * code and a plain error both give isSuccess false.
 */
package cn.net.brivedex.common.weixin.work.pojo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WechatResultTest {

    @Test
    void isSuccessOnlyForCodeZero() {
        assertTrue(new WechatResult<String>().success("ok", "data").isSuccess());
        assertFalse(new WechatResult<String>().fail(40001, "invalid secret", null).isSuccess());
        assertFalse(new WechatResult<String>().error("error").isSuccess());
    }
}
