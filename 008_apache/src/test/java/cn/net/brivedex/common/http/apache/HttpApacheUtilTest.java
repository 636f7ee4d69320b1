/*
 * Exercises HttpApacheUtil against a JDK HttpServer that is started once for the class on a free
 * loopback port. Raw sockets cover a refused connection and a hand-written answer. The /echo
 * context sends back the method, raw query, X-Test header, Content-Type and request body on
 * separate lines, so each test checks what the client put on the wire by comparing that text.
 * Parts that are absent print as null. Tests only read the shared base URL and never change server
 * state, so their order does not matter.
 */
package cn.net.brivedex.common.http.apache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class HttpApacheUtilTest {

    static HttpServer server;
    static String base;

    /** 本地服务：/echo 回显方式、查询、X-Test 头、Content-Type 和请求体；/file 返回文件；/fail 返回 500；/cookies 返回两个 Set-Cookie 头 */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawQuery()
                + "\n" + ex.getRequestHeaders().getFirst("X-Test") + "\n" + ex.getRequestHeaders().getFirst("Content-Type")
                + "\n" + read(ex.getRequestBody())));
        server.createContext("/file", ex -> reply(ex, 200, "file content"));
        server.createContext("/fail", ex -> reply(ex, 500, "boom"));
        // Two add calls on the same name produce two separate Set-Cookie lines, which
        // repeatedHeaderKeepsEveryValue expects to come back as a two-element list.
        server.createContext("/cookies", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "a=1");
            ex.getResponseHeaders().add("Set-Cookie", "b=2");
            reply(ex, 200, "");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Copies until read returns -1 and then decodes all bytes at once as UTF-8, so a multibyte
     * character split across two 4096-byte reads still decodes correctly.
     */
    static String read(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The exact byte length is sent as the response length. For an empty body, as in /cookies, the
     * length is 0, which HttpServer treats as chunked with no data.
     */
    static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Test
    void getSendsFormValuesInQueryAndHeaders() {
        HttpApacheResult r = HttpApacheUtil.get(base + "/echo?x=0").header(Collections.singletonMap("X-Test", "h1"))
                .form("a", "x y").form("b", "中").execute();
        assertTrue(r.isOk());
        // Traced: the existing query x=0 is kept and the form values are joined after it with &.
        // The space becomes + and 中 becomes its UTF-8 percent bytes. Content-Type is null because
        // a GET carries no body, and the text after the last newline is empty.
        assertEquals("GET\nx=0&a=x+y&b=%E4%B8%AD\nh1\nnull\n", r.body());
    }

    @Test
    void postForm() {
        String body = HttpApacheUtil.post(base + "/echo").form("a", "x y").execute().body();
        // Query and X-Test are null because the POST form values go into the body, which ends in
        // the encoded a=x+y.
        assertTrue(body.startsWith("POST\nnull\nnull\napplication/x-www-form-urlencoded"), body);
        assertTrue(body.endsWith("\na=x+y"), body);
    }

    @Test
    void postFileIsMultipart() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello file".getBytes(StandardCharsets.UTF_8));
        // Adding a file next to a text value must switch the request to multipart, and the
        // non-ASCII value 值 must appear in its part.
        String body = HttpApacheUtil.post(base + "/echo").form("f", file, "a.txt").form("n", "值").execute().body();
        assertTrue(body.contains("multipart/form-data; boundary="), body);
        assertTrue(body.contains("name=\"f\"; filename=\"a.txt\""), body);
        assertTrue(body.contains("hello file"), body);
        assertTrue(body.contains("name=\"n\"") && body.contains("值"), body);
    }

    @Test
    void postBodyAsJson() {
        String body = HttpApacheUtil.post(base + "/echo").body("{\"k\":1}").execute().body();
        assertTrue(body.contains("application/json"), body);
        assertTrue(body.endsWith("\n{\"k\":1}"), body);
    }

    @Test
    void downloadSavesAnswerToFile() throws Exception {
        HttpApacheResult r = HttpApacheUtil.get(base + "/file").execute(true);
        assertTrue(r.isOk());
        assertEquals("file content", new String(Files.readAllBytes(new File(r.body()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void failedAnswerAndRefusedConnection() throws Exception {
        // A 500 answer is still an answer: status and body are passed through, and only isOk is
        // false.
        HttpApacheResult r = HttpApacheUtil.get(base + "/fail").execute();
        assertFalse(r.isOk());
        assertEquals(500, r.getStatusCode());
        assertEquals("boom", r.body());

        int port;
        // Binding and at once closing a socket yields a port with nothing listening, so the POST
        // cannot connect. The result then reports 500 with the message prefix instead of throwing.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        r = HttpApacheUtil.post("http://127.0.0.1:" + port + "/echo").body("x").execute();
        assertFalse(r.isOk());
        assertEquals(500, r.getStatusCode());
        assertTrue(r.getMessage().startsWith("HTTP接口调用异常："), r.getMessage());
    }

    @Test
    void repeatedHeaderKeepsEveryValue() {
        // JDK HttpServer 把头名写成 Set-cookie
        assertEquals(Arrays.asList("a=1", "b=2"), HttpApacheUtil.get(base + "/cookies").execute().headers().get("Set-cookie"));
    }

    @Test
    void connectionClosedOnceBodyIsRead() throws Exception {
        // Backlog 1 on loopback is enough for the single client connection this test accepts.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The request runs on another thread because this thread has to play the server and
            // answer it.
            CompletableFuture<String> body = CompletableFuture.supplyAsync(
                    () -> HttpApacheUtil.get("http://127.0.0.1:" + ss.getLocalPort() + "/").execute().body());
            try (Socket s = ss.accept()) {
                InputStream in = s.getInputStream();
                // Reads one byte at a time until the blank line that ends the request headers. A
                // GET has no body, so nothing else is left unread.
                for (String req = ""; !req.endsWith("\r\n\r\n"); req += (char) in.read()) {
                }
                // HTTP/1.1 with Content-Length 2 and no Connection: close leaves it to the client
                // whether to keep the connection alive.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
                assertEquals("ok", body.get());
                // The timeout is set only after the body has arrived. If the client kept the
                // socket open for reuse, the next read would time out after 3 s and fail instead
                // of returning -1.
                s.setSoTimeout(3000);
                // 客户端关闭了连接，不再留在连接池里
                assertEquals(-1, in.read());
            }
        }
    }
}
