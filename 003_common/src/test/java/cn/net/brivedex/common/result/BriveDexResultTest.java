/*
 * Checks the BriveDexResult factories: success with data or with a message, fail with a code and
 * message, and error with its defaults. It also checks the getTip summary string.
 */
package cn.net.brivedex.common.result;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BriveDexResultTest {

    @Test
    void successFailAndError() {
        BriveDexResult ok = BriveDexResult.success(42);
        assertTrue(ok.isSuccess());
        assertEquals("操作成功", ok.getMsg());
        assertEquals(42, ok.getData());
        assertEquals("内容：【操作成功】，代码：【success】，数据：【42】，是否成功：【true】", ok.getTip());
        // A String argument to success becomes the message, whereas the Integer 42 above became
        // the data.
        assertEquals("已保存", BriveDexResult.success("已保存").getMsg());

        BriveDexResult fail = BriveDexResult.fail("400001", "签名错误");
        assertFalse(fail.isSuccess());
        assertEquals("400001", fail.getCode());
        assertEquals("签名错误", fail.getMsg());

        BriveDexResult error = BriveDexResult.error();
        assertFalse(error.isSuccess());
        assertEquals("error", error.getCode());
        assertEquals("操作失败", error.getMsg());
        assertNull(error.getData());
    }
}
