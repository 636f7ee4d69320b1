package cn.net.brivedex.common.http;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 测试用本地HTTP服务：以JSON回显请求（method、query、type、body）。
 * /fail 回 errcode 1（业务失败），/error 回 HTTP 500，其余 errcode 0。
 */
public class EchoServer {

    private final HttpServer server;

    public EchoServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default, so several
        // servers can run at once.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            JSONObject json = new JSONObject();
            json.put("errcode", path.equals("/fail") ? 1 : 0);
            json.put("errmsg", path.equals("/fail") ? "bad" : "ok");
            json.put("method", ex.getRequestMethod());
            // The raw query keeps its percent-encoding, so tests can compare the encoded text
            // exactly.
            json.put("query", ex.getRequestURI().getRawQuery());
            json.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
            // The body is read as UTF-8 text, so multipart uploads come back with their file parts
            // inside this string.
            json.put("body", IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8));
            byte[] out = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            // The length is the UTF-8 byte count rather than the character count, since the JSON
            // may hold Chinese text.
            ex.sendResponseHeaders(path.equals("/error") ? 500 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** 写一个临时文本文件 */
    public static File tempFile(String name, String content) throws IOException {
        // A new temp directory on each call lets tests reuse the same file name.
        File file = new File(Files.createTempDirectory("echo").toFile(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
