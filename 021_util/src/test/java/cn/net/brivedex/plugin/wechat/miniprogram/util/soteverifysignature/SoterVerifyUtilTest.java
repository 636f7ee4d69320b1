/*
 * Checks SoterVerifyUtil against a local WechatStub, whose verify_signature answers is_ok true
 * only when json_signature is the Base64 SHA-256 of json_string. The same JSON is sent with its
 * matching digest and then with a digest of other text, so getOk must be true and then false.
 */
package cn.net.brivedex.plugin.wechat.miniprogram.util.soteverifysignature;

import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessTokenUtil;
import cn.net.brivedex.stubs.WechatStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SoterVerifyUtilTest {

    static WechatStub stub;

    @BeforeAll
    static void start() throws Exception {
        // No app is registered, because the test creates its token directly with newToken.
        stub = new WechatStub(0, 7200).start();
        AccessTokenUtil.API_HOST = stub.getHost();
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void verifySignature() throws Exception {
        String token = stub.newToken();
        String json = "{\"raw\":\"msg\",\"fid\":\"2\"}";
        assertTrue(SoterVerifyUtil.getSoterVerifySignature("o1", token, json, WechatStub.sha256Base64(json)).getOk());
        assertFalse(SoterVerifyUtil.getSoterVerifySignature("o1", token, json, WechatStub.sha256Base64("other")).getOk());
    }
}
