/*
 * Runs AccessTokenUtil.runThread against a local WechatStub and watches each storeToken call
 * through Recorder. The stub starts once for the class and API_HOST is pointed at it, so every
 * fetch goes there. Threads started by these tests keep running afterwards, because runThread's
 * loop has no exit.
 */
package cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken;

import cn.net.brivedex.stubs.WechatStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessTokenUtilTest {

    static WechatStub stub;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; 7200 is the expires_in the stub hands out with
        // each token.
        stub = new WechatStub(0, 7200).registerApp("wx-a", "secret-a").start();
        // Set after start, so getHost reports the port actually bound.
        AccessTokenUtil.API_HOST = stub.getHost();
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /** Collects what each storeToken call sees. */
    static class Recorder extends AccessToken {
        /**
         * Thread-safe list: the refresh thread appends to it while the test thread reads it.
         */
        final List<AccessToken> stored = new CopyOnWriteArrayList<>();

        @Override
        public void storeToken() {
            AccessToken copy = new AccessToken();
            copy.setAccessToken(getAccessToken());
            copy.setExpiresIn(getExpiresIn());
            copy.setErrcode(getErrcode());
            copy.setErrmsg(getErrmsg());
            stored.add(copy);
        }

        /**
         * Polls every 100 ms for at most 100 rounds, about 10 seconds, and returns quietly on
         * timeout, so callers assert the size afterwards.
         */
        void await(int n) throws InterruptedException {
            for (int i = 0; i < 100 && stored.size() < n; i++) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    void runThreadStoresTokenAndRefreshesBeforeExpiry() throws Exception {
        Recorder token = new Recorder();
        // 7200 - 7199: a new token one second after each one
        AccessTokenUtil.runThread("wx-a", "secret-a", 7199, null, token);
        token.await(2);
        assertTrue(token.stored.size() >= 2);
        AccessToken first = token.stored.get(0);
        assertTrue(first.isOk());
        assertEquals(7200, first.getExpiresIn());
        assertNotEquals(first.getAccessToken(), token.stored.get(1).getAccessToken());
        // The thread name is the fixed prefix followed by the appId.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("wechat-miniprogram-token-wx-a")));
    }

    @Test
    void runThreadReportsWrongSecret() throws Exception {
        Recorder token = new Recorder();
        // Null residue and wait take the 30- and 60-second defaults. Only the first store is
        // checked, so the retry 60 seconds later does not matter.
        AccessTokenUtil.runThread("wx-a", "wrong", null, null, token);
        token.await(1);
        AccessToken stored = token.stored.get(0);
        assertFalse(stored.isOk());
        // WechatStub answers 40125 for a known appid with a wrong secret. No token was ever set,
        // so isOk is false.
        assertEquals(40125, stored.getErrcode());
        assertEquals("invalid appsecret", stored.getErrmsg());
    }
}
