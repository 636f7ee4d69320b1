/*
 * Tests the restful SendUtil with the shared EchoServer and minimal request and response types.
 * TReq only sets a body. TRes keeps the parsed echo JSON, takes errcode and errmsg from it, and
 * counts as successful only when errcode is 0. The InterfaceResult message joins the caller's
 * prefix with errmsg. On HTTP errors the result code falls back to defaultErrCode.
 */
package cn.net.brivedex.common.restful;

import cn.net.brivedex.common.http.EchoServer;
import cn.net.brivedex.common.http.jdk.pojo.UploadFile;
import cn.net.brivedex.common.http.pojo.Uploader;
import cn.net.brivedex.common.restful.body.Req;
import cn.net.brivedex.common.restful.body.Res;
import cn.net.brivedex.common.result.InterfaceResult;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.*;

class SendUtilTest {

    static final Logger logger = LoggerFactory.getLogger(SendUtilTest.class);
    static EchoServer server;

    /**
     * A request holding just a body. With sendGet that body becomes the query string, as x=1 below
     * shows.
     */
    static class TReq extends Req {
        TReq(String body) {
            setBody(body);
        }
    }

    static class TRes extends Res<String> {
        JSONObject echo;

        /**
         * Code placed in the result when the HTTP call itself fails, as the /error case expects.
         */
        public String defaultErrCode() {
            return "error";
        }

        /**
         * Receives the echoed JSON, keeps it for assertions, and fills errCode and errMsg so that
         * isSuccess can decide.
         */
        public Res parse(JSONObject json) {
            echo = json;
            errCode = json.getString("errcode");
            errMsg = json.getString("errmsg");
            return this;
        }

        public boolean isSuccess() {
            // Compares string forms: errcode arrives as a JSON number and getString turns 0 into
            // "0".
            return "0".equals(errCode);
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

    @Test
    void sendWays() throws Exception {
        InterfaceResult<TRes> r = SendUtil.sendGet("get ", server.url("/a"), new TReq("x=1"), new TRes(), logger);
        assertTrue(r.isSuccess());
        // The message is the prefix "get " followed by errmsg "ok".
        assertEquals("get ok", r.getMsg());
        assertEquals("GET", r.getData().echo.getString("method"));
        assertEquals("x=1", r.getData().echo.getString("query"));
        // The lookup spells the name differently from the Content-Type sent by the server and
        // still finds it.
        assertEquals("application/json; charset=UTF-8", r.getData().getHeaderField("Content-type"));
        assertNotNull(r.getConsumeTime());

        r = SendUtil.sendPost("post ", server.url("/a"), new TReq("x=1"), new TRes(), logger);
        assertEquals("x=1", r.getData().echo.getString("body"));

        r = SendUtil.sendPostForJson("json ", server.url("/a"), new TReq("{}"), new TRes(), logger);
        assertEquals("application/json; charset=UTF-8", r.getData().echo.getString("type"));

        // A null body together with an Uploader makes upload send a multipart request carrying the
        // file.
        TReq req = new TReq(null);
        Uploader uploader = new Uploader();
        uploader.setName("media");
        UploadFile file = new UploadFile();
        file.setFile(EchoServer.tempFile("a.txt", "hello"));
        // The Uploader's file list already exists, so files can be added without setFiles.
        uploader.getFiles().add(file);
        req.setUploader(uploader);
        r = SendUtil.upload("upload ", server.url("/u"), req, new TRes(), logger);
        assertTrue(r.isSuccess());
        assertTrue(r.getData().echo.getString("body").contains("filename=\"a.txt\""));
    }

    @Test
    void businessAndHttpFailure() {
        InterfaceResult<TRes> r = SendUtil.sendPost("p ", server.url("/fail"), new TReq("x=1"), new TRes(), logger);
        assertFalse(r.isSuccess());
        // Business failure: HTTP succeeds but errcode is 1, so the code is "1" and the message is
        // "p " plus "bad".
        assertEquals("1", r.getCode());
        assertEquals("p bad", r.getMsg());

        r = SendUtil.sendGet("g ", server.url("/error"), new TReq(null), new TRes(), logger);
        assertFalse(r.isSuccess());
        // HTTP failure: the result code is TRes's default "error", while the TRes itself holds the
        // status 500 as its errCode.
        assertEquals("error", r.getCode());
        assertEquals("500", r.getData().getErrCode());
        assertTrue(r.getMsg().contains("500"));
    }
}
