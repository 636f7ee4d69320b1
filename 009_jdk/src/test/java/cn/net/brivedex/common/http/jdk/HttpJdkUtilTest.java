/*
 * Tests HttpJdkUtil end to end against a JDK HttpServer that is started once for the class on a
 * free loopback port. The /echo context answers with the method, raw query, X-Test header,
 * Content-Type and request body joined by newlines, so exact string comparisons show how each
 * request was built. Parts that are absent print as null. toParamStr is also checked directly,
 * without the server.
 */
package cn.net.brivedex.common.http.jdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.net.brivedex.common.http.jdk.pojo.ResData;
import cn.net.brivedex.common.result.HttpResult;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class HttpJdkUtilTest {

	static HttpServer server;
	static String base;

	/** 本地服务：/echo 回显方式、查询、X-Test 头、Content-Type 和请求体；/file 返回文件；/fail 返回 500 */
	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawQuery()
				+ "\n" + ex.getRequestHeaders().getFirst("X-Test") + "\n" + ex.getRequestHeaders().getFirst("Content-Type")
				+ "\n" + IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8)));
		server.createContext("/file", ex -> reply(ex, 200, "file content"));
		server.createContext("/fail", ex -> reply(ex, 500, "boom"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Sends the exact byte length of the UTF-8 body before writing it, then closes the stream,
	 * which completes the exchange.
	 */
	static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	@Test
	void getSendsEncodedFormValuesInQueryAndHeaders() {
		HttpResult<ResData> r = HttpJdkUtil.get(base + "/echo?x=0").header(Collections.singletonMap("X-Test", "h1"))
				.form("a", "x y").form("b", "中").send();
		assertTrue(r.isSuccess());
		// Traced: x=0 is kept, then a=x+y and b=%E4%B8%AD are appended with &. The GET sends no
		// Content-Type and an empty body.
		assertEquals("GET\nx=0&a=x+y&b=%E4%B8%AD\nh1\nnull\n", r.getData().getBody());
	}

	@Test
	void postFormWithAndWithoutUrlEncoding() {
		String body = HttpJdkUtil.post(base + "/echo").form("a", "x y").send().getData().getBody();
		assertEquals("POST\nnull\nnull\napplication/x-www-form-urlencoded; charset=UTF-8\na=x+y", body);
		// With urlEncode false the value goes out exactly as given, so the body keeps the space:
		// a=x y.
		body = HttpJdkUtil.post(base + "/echo", false).form("a", "x y").send().getData().getBody();
		assertTrue(body.endsWith("\na=x y"), body);
	}

	@Test
	void postFileIsMultipart() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "hello file".getBytes(StandardCharsets.UTF_8));
		String body = HttpJdkUtil.post(base + "/echo").form("f", file, "a.txt").form("n", "值 1").send().getData().getBody();
		assertTrue(body.contains("multipart/form-data; boundary="), body);
		// Checks the exact part layout: text/plain is guessed from the a.txt extension, and CRLF
		// separates headers, data and the next boundary.
		assertTrue(body.contains("name=\"f\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nhello file\r\n"), body);
		// The text value 值 1 is written raw in its part even though URL encoding is on, because
		// multipart does not use the encoded copy.
		assertTrue(body.contains("name=\"n\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n值 1\r\n"), body);
	}

	@Test
	void postBodyAsIs() {
		String body = HttpJdkUtil.post(base + "/echo").header(Collections.singletonMap("Content-Type", "text/xml"))
				.body("<a>中</a>").send().getData().getBody();
		// The caller's text/xml replaces the JSON default, and the body reaches the server
		// unchanged in UTF-8.
		assertEquals("POST\nnull\nnull\ntext/xml\n<a>中</a>", body);
	}

	@Test
	void downloadSavesAnswerToFile() throws Exception {
		HttpResult<ResData> r = HttpJdkUtil.get(base + "/file").send(true);
		assertTrue(r.isSuccess());
		assertEquals("file content", new String(Files.readAllBytes(new File(r.getData().getBody()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void failedAnswerAndRefusedConnection() throws Exception {
		HttpResult<ResData> r = HttpJdkUtil.get(base + "/fail").send();
		assertFalse(r.isSuccess());
		assertEquals(500, r.getCode());
		// The 500 body is read from the error stream and still returned as data.
		assertEquals("boom", r.getData().getBody());

		int port;
		// The port is freed before use, so the POST meets no listener. send then reports the
		// failure as a result with code 500 and the fixed message prefix.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		r = HttpJdkUtil.post("http://127.0.0.1:" + port + "/echo").body("x").send();
		assertFalse(r.isSuccess());
		assertEquals(500, r.getCode());
		assertTrue(r.getMsg().startsWith("HTTP接口调用异常："), r.getMsg());
	}

	@Test
	void toParamStrSkipsNullValuesAndClass() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("a", 1);
		params.put("n", null);
		params.put("class", "x");
		params.put("b", "x y");
		// The null value and the class key are dropped, and toParamStr does not encode, so the
		// space in x y stays.
		assertEquals("a=1&b=x y", HttpJdkUtil.toParamStr(params));
	}
}
