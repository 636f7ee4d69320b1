/*
 * Tests the send package: SendUtil, HttpJdkSender and HttpApacheSender, all run against the shared
 * EchoServer. TRes parses either the body text or, for BodyType.file, the contents of the
 * downloaded file whose path arrives as the body. It then fills errCode and errMsg. The ok helper
 * asserts success, errmsg "ok" and a recorded consume time, and returns the echo. The tests cover
 * GET, file download, raw and form posts, uploads, URL encoding turned on and off, and how
 * business failures differ from HTTP failures.
 */
package cn.net.brivedex.common.send;

import cn.net.brivedex.common.http.EchoServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

class SendUtilTest {

    static EchoServer server;

    static class TReq extends BaseReq {
    }

    /** 回显JSON；文件下载时读取下载的文件 */
    static class TRes extends BaseRes<Integer, String> {
        JSONObject echo;

        /**
         * bodyType tells parseCodeMsg whether resBody is JSON text or a file path.
         */
        TRes(BodyType bodyType) {
            this.bodyType = bodyType;
        }

        /**
         * Nothing to set up, since the test keeps the whole echo instead of typed data.
         */
        protected void initData() {
        }

        public BaseRes parseCodeMsg(String resBody) {
            try {
                echo = JSON.parseObject(bodyType == BodyType.file
                        ? new String(Files.readAllBytes(new File(resBody).toPath()), StandardCharsets.UTF_8) : resBody);
            } catch (Exception e) {
                // Wraps I/O and parse errors unchecked, so parseCodeMsg keeps its signature.
                throw new RuntimeException(e);
            }
            // getInteger makes errcode an Integer. Objects.equals against successDataCode then
            // gives false for a null errCode instead of throwing.
            errCode = echo.getInteger("errcode");
            errMsg = echo.getString("errmsg");
            return this;
        }

        public Integer successDataCode() {
            return 0;
        }

        public boolean isSuccessData() {
            return Objects.equals(successDataCode(), errCode);
        }

        public String toJSONString() {
            return JSON.toJSONString(echo);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = new EchoServer();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static TReq req(String body, Map<String, Object> params) {
        TReq req = new TReq();
        req.setBody(body);
        req.setParams(params);
        return req;
    }

    /**
     * An ordered map, so the encoded form lists a before b. The space in "x y" shows whether URL
     * encoding was applied.
     */
    static Map<String, Object> params() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        return params;
    }

    static JSONObject ok(TRes res) {
        assertTrue(res.isSuccess(), res.getErrMsg());
        assertEquals("ok", res.getErrMsg());
        assertNotNull(res.getConsumeTime());
        return res.echo;
    }

    @Test
    void sendWays() throws Exception {
        String url = server.url("/a");
        // Here the query is written into the URL rather than passed as params.
        assertEquals("GET", ok(SendUtil.get("get", url + "?q=1", req(null, null), new TRes(BodyType.str), null)).getString("method"));
        // getFile saves the response to a file, and TRes(BodyType.file) reads that file back
        // before parsing.
        JSONObject getFile = ok(SendUtil.getFile("getFile", url + "?q=2", req(null, null), new TRes(BodyType.file), null));
        assertEquals("q=2", getFile.getString("query"));

        JSONObject post = ok(SendUtil.post("post", url, req("{\"k\":1}", null), new TRes(BodyType.str), null));
        assertEquals("{\"k\":1}", post.getString("body"));
        // postForm sends params as a form body, so the space in "x y" becomes +.
        assertEquals("a=1&b=x+y", ok(SendUtil.postForm("form", url, req(null, params()), new TRes(BodyType.str), null)).getString("body"));
        // postFile sends the body unchanged and stores the response in a file.
        assertEquals("raw", ok(SendUtil.postFile("postFile", url, req("raw", null), new TRes(BodyType.file), null)).getString("body"));

        TReq upload = req(null, null);
        // ReqFile takes the field name, the file on disk and the name to send; the sent filename
        // b.txt replaces the disk name a.txt.
        upload.setFile(new BaseReq.ReqFile("media", EchoServer.tempFile("a.txt", "hello"), "b.txt"));
        String body = ok(SendUtil.upload("upload", url, upload, new TRes(BodyType.str), null)).getString("body");
        assertTrue(body.contains("name=\"media\"; filename=\"b.txt\"") && body.contains("hello"), body);
    }

    @Test
    void businessAndHttpFailure() {
        TRes fail = SendUtil.post("fail", server.url("/fail"), req("x", null), new TRes(BodyType.str), null);
        // HTTP succeeded, but errcode 1 fails the business check, and errCode holds 1 from the
        // body.
        assertTrue(fail.isSuccessHttp());
        assertFalse(fail.isSuccess());
        assertEquals(1, fail.getErrCode());

        TRes error = SendUtil.get("error", server.url("/error"), req(null, null), new TRes(BodyType.str), null);
        assertFalse(error.isSuccessHttp());
        // On HTTP 500 the status becomes errCode and echo stays null, so parseCodeMsg did not run.
        assertEquals(500, error.getErrCode());
        assertNull(error.echo);
    }

    @Test
    void httpJdkSender() {
        // With params on a GET, HttpJdkSender puts them in the query, URL-encoded by default.
        TRes get = HttpJdkSender.get("get", server.url("/a"), req(null, params()), new TRes(BodyType.str));
        assertEquals("a=1&b=x+y", ok(get).getString("query"));

        TReq raw = req(null, params());
        // With encoding off, "x y" is sent with its raw space.
        raw.setUrlEncode(false);
        assertEquals("a=1&b=x y", ok(HttpJdkSender.post("post", server.url("/a"), raw, new TRes(BodyType.str))).getString("body"));
        // With a body and no params, the body is posted unchanged.
        assertEquals("{}", ok(HttpJdkSender.post("post", server.url("/a"), req("{}", null), new TRes(BodyType.str))).getString("body"));
        assertEquals(500, HttpJdkSender.post("post", server.url("/error"), req("{}", null), new TRes(BodyType.str)).getErrCode());
    }

    @Test
    void httpApacheSender() throws Exception {
        JSONObject get = ok(HttpApacheSender.get("get", server.url("/a?q=1"), req(null, params()), new TRes(BodyType.str)));
        assertEquals("GET", get.getString("method"));
        // HttpApacheSender appends params after a query already in the URL, so q=1 comes first,
        // then a and b.
        assertEquals("q=1&a=1&b=x+y", get.getString("query"));

        assertEquals("a=1&b=x+y", ok(HttpApacheSender.post("form", server.url("/a"), req(null, params()), new TRes(BodyType.str))).getString("body"));
        TReq upload = req(null, params());
        upload.setFile(new BaseReq.ReqFile("media", EchoServer.tempFile("a.txt", "hello"), "b.txt"));
        // With a file set, params go into the multipart body as plain fields, so "x y" keeps its
        // space.
        String body = ok(HttpApacheSender.post("upload", server.url("/a"), upload, new TRes(BodyType.str))).getString("body");
        assertTrue(body.contains("filename=\"b.txt\"") && body.contains("hello") && body.contains("x y"), body);
        // An HTTP 500 again lands in errCode as the number 500.
        assertEquals(500, HttpApacheSender.get("get", server.url("/error"), req(null, null), new TRes(BodyType.str)).getErrCode());
    }
}
