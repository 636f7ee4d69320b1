/*
 * Tests HttpUtil against one EchoServer shared by the class, started before all tests and stopped
 * after them. The echo helper asserts success on each HttpResult and parses the echoed JSON.
 * Assertions can therefore read what the server actually received: method, raw query, Content-Type
 * and body. The tests cover GET, form posts and JSON posts, URL encoding of form maps, multipart
 * uploads, saving the response to a file, and handling of HTTP 500.
 */
package cn.net.brivedex.common.http;

import cn.net.brivedex.common.http.jdk.pojo.UploadFile;
import cn.net.brivedex.common.http.pojo.ResData;
import cn.net.brivedex.common.http.pojo.ResType;
import cn.net.brivedex.common.http.pojo.Uploader;
import cn.net.brivedex.common.result.HttpResult;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class HttpUtilTest {

    static EchoServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new EchoServer();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static JSONObject echo(HttpResult<ResData> r) {
        // Passing the message means a failing call shows HttpUtil's reason in the assertion
        // output.
        assertTrue(r.isSuccess(), r.getMsg());
        return JSON.parseObject(r.getData().getBody());
    }

    static UploadFile uploadFile(String name, String content) throws Exception {
        UploadFile f = new UploadFile();
        // Each file sits in its own temp directory, so equal names across calls do not collide.
        f.setFile(EchoServer.tempFile(name, content));
        return f;
    }

    @Test
    void getAndPost() {
        JSONObject get = echo(HttpUtil.get(server.url("/a"), "x=1&y=2"));
        assertEquals("GET", get.getString("method"));
        assertEquals("x=1&y=2", get.getString("query"));

        JSONObject body = echo(HttpUtil.post(server.url("/a"), "raw=中"));
        assertEquals("POST", body.getString("method"));
        assertEquals("raw=中", body.getString("body"));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", body.getString("type"));

        // LinkedHashMap keeps insertion order, and the exact expected body depends on that order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("n", null);
        params.put("b", "中");
        // The null entry n is left out entirely. 中 is sent as its UTF-8 bytes E4 B8 AD, each
        // percent-encoded.
        assertEquals("a=1&b=%E4%B8%AD", echo(HttpUtil.post(server.url("/a"), params)).getString("body"));

        JSONObject json = echo(HttpUtil.postJson(server.url("/a"), "{\"k\":1}"));
        assertEquals("{\"k\":1}", json.getString("body"));
        assertEquals("application/json; charset=UTF-8", json.getString("type"));
    }

    @Test
    void postFormParamsAreUrlEncoded() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "a&b=c d 中");
        params.put("k", "v");
        // Worked case: & becomes %26, = becomes %3D, spaces become +, and 中 becomes %E4%B8%AD.
        // Reserved characters inside a value therefore cannot split the form.
        assertEquals("q=a%26b%3Dc+d+%E4%B8%AD&k=v", echo(HttpUtil.post(server.url("/a"), params)).getString("body"));
    }

    @Test
    void upload() throws Exception {
        Uploader one = new Uploader();
        one.setName("media");
        one.setFiles(Arrays.asList(uploadFile("a.txt", "hello")));
        Map<String, Object> params = new HashMap<>();
        params.put("title", "标题");
        JSONObject r = echo(HttpUtil.upload(server.url("/u"), one, params));
        String body = r.getString("body");
        assertTrue(r.getString("type").startsWith("multipart/form-data"));
        // A description field is present even though the caller only gave title.
        assertTrue(body.contains("name=title") && body.contains("标题") && body.contains("name=description"), body);
        // After the upload the UploadFile holds a digest, and the part header must carry it next
        // to name and filename.
        assertTrue(body.contains("name=\"media\"; filename=\"a.txt\"; digest=" + one.getFiles().get(0).getDigest()), body);
        assertTrue(body.contains("hello"), body);

        Uploader several = new Uploader();
        several.setName("files");
        several.setFiles(Arrays.asList(uploadFile("b.txt", "bbb"), uploadFile("c.txt", "ccc")));
        Uploader other = new Uploader();
        other.setName("more");
        other.setFiles(Arrays.asList(uploadFile("d.txt", "ddd")));
        // List overload: the files of every Uploader go into one request, each under its own field
        // name.
        body = echo(HttpUtil.upload(server.url("/u"), Arrays.asList(several, other), new HashMap<>())).getString("body");
        // 每个文件之后都以换行结束，再接分隔符
        assertTrue(body.contains("bbb\r\n------WebKitFormBoundary"), body);
        assertTrue(body.contains("ccc\r\n------WebKitFormBoundary"), body);
        assertTrue(body.contains("name=\"more\"; filename=\"d.txt\"") && body.contains("ddd\r\n------WebKitFormBoundary"), body);
    }

    @Test
    void postAsFile() throws Exception {
        // With ResType.file the result body is the path of the saved response, which is read back
        // and parsed here.
        HttpResult<ResData> r = HttpUtil.post(server.url("/f"), null, "x=1", null, ResType.file);
        assertTrue(r.isSuccess());
        String content = new String(Files.readAllBytes(new File(r.getData().getBody()).toPath()), StandardCharsets.UTF_8);
        assertEquals("x=1", JSON.parseObject(content).getString("body"));
    }

    @Test
    void httpErrorGivesFailedResult() {
        HttpResult<ResData> r = HttpUtil.get(server.url("/error"));
        assertFalse(r.isSuccess());
        // On a 500 the result code carries the HTTP status and the data is null.
        assertEquals(500, r.getCode());
        assertNull(r.getData());
        // The file result type also reports failure on a 500.
        assertFalse(HttpUtil.post(server.url("/error"), null, "x", null, ResType.file).isSuccess());
    }
}
