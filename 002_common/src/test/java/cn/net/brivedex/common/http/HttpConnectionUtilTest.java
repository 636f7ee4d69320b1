/*
 * Exercises HttpConnectionUtil against an in-process JDK HttpServer bound to a free local port.
 * The server echoes each request as method, query string, Content-Type and body joined by '|', so
 * every assertion shows exactly what the client sent. It answers with status 500 for the path
 * /error. The parameter helpers toParamStr and toParamMap and the isHttpUrl check are tested
 * directly, without any request.
 */
package cn.net.brivedex.common.http;

import cn.net.brivedex.common.result.HttpResult;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class HttpConnectionUtilTest {

    static HttpServer server;
    static String base;

    /** 回显：方法|查询串|Content-Type|请求体；/error 返回 500 */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the operating system pick a free port, and base is built from the port
        // actually bound. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String in = IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8);
            // getQuery is null when the request has no query string, which is why every POST
            // expectation contains "null" in that slot.
            byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getQuery() + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|" + in).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            // The declared length is the byte count of the UTF-8 echo, not the character count,
            // which matters once "中" is in the body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/error") ? 500 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void sendGetAndPost() {
        HttpResult<ResData> get = HttpConnectionUtil.sendGet(base + "/a", "x=1&y=2");
        assertTrue(get.isSuccess());
        // sendGet puts the parameter string into the query and still sends the form-urlencoded
        // Content-Type, with an empty body.
        assertEquals("GET|x=1&y=2|application/x-www-form-urlencoded|", get.getData().getBody());

        // The header map overrides the default Content-Type. "中" comes back intact, which shows
        // the body is written and read as UTF-8 on both sides.
        HttpResult<ResData> post = HttpConnectionUtil.sendPost(base + "/a", "x=1&y=中",
                Collections.singletonMap("Content-Type", "text/plain"));
        assertEquals("POST|null|text/plain|x=1&y=中", post.getData().getBody());

        HttpResult<ResData> json = HttpConnectionUtil.sendPostForJson(base + "/a", "{\"a\":1}");
        // sendPostForJson sends the JSON content type with an explicit UTF-8 charset.
        assertEquals("POST|null|application/json; charset=UTF-8|{\"a\":1}", json.getData().getBody());
    }

    @Test
    void responseKeepsLineBreaks() {
        HttpResult<ResData> r = HttpConnectionUtil.sendPost(base + "/a", "l1\r\nl2\nl3\n",
                Collections.singletonMap("Content-Type", "text/plain"));
        // Both \r\n and \n come back unchanged, so the response is read as raw text rather than
        // rebuilt line by line.
        assertEquals("POST|null|text/plain|l1\r\nl2\nl3\n", r.getData().getBody());
    }

    @Test
    void paramStrEncodesValues() throws Exception {
        // A space becomes '+', '&' becomes %26, '=' becomes %3D, and "中" becomes its three UTF-8
        // bytes. toParamMap decodes the same string back to the original value.
        assertEquals("q=a+b%26c%3D%E4%B8%AD", HttpConnectionUtil.toParamStr(Collections.singletonMap("q", "a b&c=中")));
        assertEquals("a b&c=中", HttpConnectionUtil.toParamMap("q=a+b%26c%3D%E4%B8%AD").get("q"));
    }

    @Test
    void sendPostAsFile() throws Exception {
        HttpResult<ResData> r = HttpConnectionUtil.sendPostAsFile(base + "/f", "x=1");
        assertTrue(r.isSuccess());
        // For the file variants, data.body holds the path of the temporary file the response was
        // written to.
        File file = new File(r.getData().getBody());
        assertEquals("POST|null|application/x-www-form-urlencoded|x=1",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        r = HttpConnectionUtil.sendPostAsFileForJson(base + "/f", "[1]");
        assertEquals("POST|null|application/json; charset=UTF-8|[1]",
                new String(Files.readAllBytes(new File(r.getData().getBody()).toPath()), StandardCharsets.UTF_8));
        assertNotNull(r.getConsumeTime());
    }

    @Test
    void httpErrorGivesFailedResult() {
        // Status 500 gives an unsuccessful result with no data, both for string responses and for
        // file responses.
        HttpResult<ResData> r = HttpConnectionUtil.sendGet(base + "/error");
        assertFalse(r.isSuccess());
        assertNull(r.getData());
        assertFalse(HttpConnectionUtil.sendPostAsFile(base + "/error", "x=1").isSuccess());
    }

    @Test
    void paramStrMapAndUrl() throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("a", "1");
        m.put("n", null);
        m.put("s", "null");
        m.put("class", "X");
        m.put("b", "2");
        // The null value, the literal string "null" and the key "class" are all dropped, and the
        // rest keep the map's order, giving a=1&b=2. A null map gives an empty string.
        assertEquals("a=1&b=2", HttpConnectionUtil.toParamStr(m));
        assertEquals("", HttpConnectionUtil.toParamStr(null));

        // Keys and values are trimmed. A key without '=' and a key with an empty value both map to
        // "", and a blank string gives an empty map.
        Map<String, String> p = HttpConnectionUtil.toParamMap(" a = 1 &b&c=");
        assertEquals("1", p.get("a"));
        assertEquals("", p.get("b"));
        assertEquals("", p.get("c"));
        assertTrue(HttpConnectionUtil.toParamMap(" ").isEmpty());

        // A string with an http or https scheme counts as a URL. "x.y/z" does not, and null gives
        // false instead of throwing.
        assertTrue(HttpConnectionUtil.isHttpUrl("https://x"));
        assertFalse(HttpConnectionUtil.isHttpUrl("x.y/z"));
        assertFalse(HttpConnectionUtil.isHttpUrl(null));
    }
}
