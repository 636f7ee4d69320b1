/*
 * Boots the whole Spring Boot application on a random port with two mini programs configured, wx-a
 * enabled and wx-b disabled, and drives it over HTTP through TestRestTemplate. A WechatStub server
 * is started while the class initialises, and AccessTokenUtil.API_HOST is pointed at it so the
 * application's token fetches go there. Tests read shared state through WechatConfig and
 * ThreadUtil: each mini program's cached access token and its named token thread. Calls to
 * /api/getAccessToken carry appId, timestamp and signature headers, and one test checks a separate
 * error code for each header rule.
 */
package cn.net.brivedex;

import cn.net.brivedex.common.security.Digests;
import cn.net.brivedex.config.WechatConfig;
import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessTokenUtil;
import cn.net.brivedex.stubs.WechatStub;
import cn.net.brivedex.util.ThreadUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program against the WeChat stub (tokens expire after 31 s, so the token thread refreshes every
 * second) and Redis on localhost (started by test.sh).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "wechat.miniprograms[0].title=A", "wechat.miniprograms[0].app-id=wx-a",
        "wechat.miniprograms[0].app-secret=secret-a", "wechat.miniprograms[0].enable=true",
        "wechat.miniprograms[0].trial-server.url=https://trial.a", "wechat.miniprograms[0].release-server.url=https://release.a",
        "wechat.miniprograms[1].title=B", "wechat.miniprograms[1].app-id=wx-b",
        "wechat.miniprograms[1].app-secret=secret-b", "wechat.miniprograms[1].enable=false"})
class WechatMiniprogramTokenAppTest {

    // Started during class initialisation, so the server and the redirected API host are in place
    // before any test instance or application context exists.
    static final WechatStub stub = startStub();

    static WechatStub startStub() {
        try {
            // Both configured app ids are registered with the same secrets the properties give
            // them. getHost then supplies the address written into the static API_HOST.
            WechatStub stub = new WechatStub(0, 31).registerApp("wx-a", "secret-a").registerApp("wx-b", "secret-b").start();
            // API_HOST is a static field, so the change reaches the application code that reads it
            // without any Spring wiring.
            AccessTokenUtil.API_HOST = stub.getHost();
            return stub;
        } catch (IOException e) {
            // A static initialiser cannot throw a checked IOException, so it is wrapped unchecked
            // and class initialisation fails.
            throw new UncheckedIOException(e);
        }
    }

    @Autowired
    TestRestTemplate rest;
    @Autowired
    WechatConfig wechatConfig;

    // Polls up to 100 times with 100 ms sleeps, about 10 s in all, and stops as soon as the
    // condition holds. The final assertTrue evaluates the condition again, so a condition that is
    // still false after the last sleep fails the test.
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Sets only the headers that are non-null, so a test can leave out any of appId, timestamp and
    // signature. TestRestTemplate does not throw on 4xx replies, so the error body is still read
    // as a raw Map.
    ResponseEntity<Map> get(String path, String appId, String timestamp, String signature) {
        HttpHeaders headers = new HttpHeaders();
        if (appId != null) headers.set("appId", appId);
        if (timestamp != null) headers.set("timestamp", timestamp);
        if (signature != null) headers.set("signature", signature);
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class);
    }

    // The timestamp is sent as its decimal millisecond string, and that same string is the data
    // passed to Digests.sha256Hex, with the secret's bytes as the second argument. For example,
    // timestamp 1700000000000 is sent as "1700000000000" and is signed as exactly those
    // characters.
    ResponseEntity<Map> signed(String appId, String secret, long timestamp) {
        String ts = String.valueOf(timestamp);
        return get("/api/getAccessToken", appId, ts, Digests.sha256Hex(ts.getBytes(), secret.getBytes()));
    }

    // ThreadUtil looks up the token thread by the app id as its name; null is taken to mean the
    // thread has stopped.
    boolean threadAlive() {
        return ThreadUtil.getThread("wx-a") != null;
    }

    @Test
    void runnerStartsTokenThreadForEnabledOnly() throws Exception {
        // Waits instead of asserting at once, because a background thread fills in the token some
        // time after startup.
        await(() -> wechatConfig.getMiniprogram("wx-a").getAccessToken() != null);
        assertTrue(threadAlive());
        // wx-b has enable=false, so neither a thread nor a token may exist for it.
        assertNull(ThreadUtil.getThread("wx-b"));
        assertNull(wechatConfig.getMiniprogram("wx-b").getAccessToken());
    }

    @Test
    void getAccessTokenGivesStubToken() throws Exception {
        await(() -> wechatConfig.getMiniprogram("wx-a").getAccessToken() != null);
        // Uses the current time so the timestamp passes the freshness check that
        // refusedCallsGiveErrCodes trips with a value 61 s old.
        ResponseEntity<Map> res = signed("wx-a", "secret-a", System.currentTimeMillis());
        assertEquals(200, res.getStatusCodeValue());
        assertEquals("success", res.getBody().get("code"));
        // The token is read from data.accessToken and checked against the tokens the stub has
        // issued.
        String token = (String) ((Map) res.getBody().get("data")).get("accessToken");
        assertTrue(stub.validToken(token));
    }

    @Test
    void refusedCallsGiveErrCodes() {
        long now = System.currentTimeMillis();
        // Without timestamp and signature the reply is HTTP 400 with code 400000.
        ResponseEntity<Map> missing = get("/api/getAccessToken", "wx-a", null, null);
        assertEquals(400, missing.getStatusCodeValue());
        assertEquals("400000", missing.getBody().get("code"));
        // Each remaining call breaks exactly one rule. An unknown app id gives 400001, a signature
        // made with the wrong secret gives 400002, and a timestamp 61000 ms old gives 400003, so
        // the accepted window is shorter than 61 s.
        assertEquals("400001", signed("wx-x", "secret-a", now).getBody().get("code"));
        assertEquals("400002", signed("wx-a", "wrong", now).getBody().get("code"));
        assertEquals("400003", signed("wx-a", "secret-a", now - 61000).getBody().get("code"));
    }

    @Test
    void indexAndServerAddresses() {
        // Both paths return the same msg and need no headers.
        assertEquals("服务启动成功", get("/api", null, null, null).getBody().get("msg"));
        assertEquals("服务启动成功", get("/api/index", null, null, null).getBody().get("msg"));
        // The server-address endpoints need only the appId header and put the configured url under
        // data.url. An unknown appId gives code "fail" instead.
        assertEquals("https://trial.a", ((Map) get("/api/getTrialServer", "wx-a", null, null).getBody().get("data")).get("url"));
        assertEquals("https://release.a", ((Map) get("/api/getReleaseServer", "wx-a", null, null).getBody().get("data")).get("url"));
        assertEquals("fail", get("/api/getTrialServer", "wx-x", null, null).getBody().get("code"));
        assertEquals("fail", get("/api/getReleaseServer", "wx-x", null, null).getBody().get("code"));
    }

    @Test
    void interruptStopsAndRestartsThreadAndCheckStartsMissingOne() throws Exception {
        await(this::threadAlive);
        Map<String, Object> body = new HashMap<>();
        body.put("appId", "wx-a");
        // interrupt=true asks the wx-a thread to stop; await then waits until ThreadUtil no longer
        // finds it.
        body.put("interrupt", true);
        assertEquals("success", rest.postForObject("/thread/interrupt", body, Map.class).get("code"));
        await(() -> !threadAlive());

        // Posting interrupt=false restarts the thread during the call itself, since threadAlive is
        // asserted without waiting.
        body.put("interrupt", false);
        rest.postForObject("/thread/interrupt", body, Map.class);
        assertTrue(threadAlive());
        Thread.sleep(1500);  // past the next refresh
        // A second check after the sleep shows that the restarted thread keeps running through its
        // next refresh.
        assertTrue(threadAlive());

        // stopped thread, flag cleared: check starts it
        wechatConfig.getMiniprogram("wx-a").getThread().setInterrupt(true);
        // Here the flag is set directly on the thread object rather than through the endpoint.
        // After the thread stops, clearing the flag leaves it stopped, and that is the case
        // /thread/check has to handle.
        await(() -> !threadAlive());
        wechatConfig.getMiniprogram("wx-a").getThread().setInterrupt(false);
        // /thread/check finds an enabled app with no live thread and starts one, so threadAlive
        // holds straight after the call.
        assertEquals("success", rest.getForObject("/thread/check", Map.class).get("code"));
        assertTrue(threadAlive());
    }

    @Test
    void adminPagesAndRedis() {
        // The admin print pages only report a success code. The root and /set paths return the
        // plain text "success".
        assertEquals("success", rest.getForObject("/thread/printThreads", Map.class).get("code"));
        assertEquals("success", rest.getForObject("/admin/printMiniprogram", Map.class).get("code"));
        assertEquals("success", rest.getForObject("/", String.class));
        assertEquals("success", rest.getForObject("/set", String.class));
        // After the /set call, /get must return a date-time in the form yyyy-MM-dd HH:mm:ss. The
        // value is also passed as the assertion message, so a mismatch shows what came back.
        String value = rest.getForObject("/get", String.class);
        assertNotNull(value);
        assertTrue(value.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"), value);
    }
}
