/*
 * Builds and sends one HTTP GET or POST through HttpURLConnection, and wraps status, message, body
 * and response headers in an HttpResult. A static get or post factory fixes the method, the URL
 * and whether form values are URL-encoded. header, form and body then fill maps and a string on
 * the instance, and send reads them all. For GET the form values become the query string; for POST
 * one body kind is chosen, files first, then form values, then the raw body. Exceptions during
 * sending are caught in send and turned into an error result.
 */
package cn.net.brivedex.common.http.jdk;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.http.jdk.enums.Method;
import cn.net.brivedex.common.http.jdk.pojo.ResData;
import cn.net.brivedex.common.http.jdk.pojo.UploadFile;
import cn.net.brivedex.common.http.jdk.pojo.UploadInfo;
import cn.net.brivedex.common.http.jdk.ssl.SSLContextFactory;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于JDK（HttpURLConnection）的HTTP请求工具
 * 
 */
public class HttpJdkUtil {

	private static final Logger logger = LoggerFactory.getLogger(HttpJdkUtil.class);

	/**
	 * The line separator that multipart/form-data needs between headers, data and boundaries.
	 */
	private static final String CRLF = "\r\n";

	/**
	 * 请求方式
	 */
	private Method method = Method.GET;

	/**
	 * 请求地址
	 */
	private String url;

	/**
	 * 表单参数是否URL编码
	 */
	private boolean urlEncode = true;

	/**
	 * 请求头
	 */
	private Map<String, String> headers = new LinkedHashMap<>();

	/**
	 * 表单参数
	 */
	private Map<String, Object> params = new LinkedHashMap<>();

	/**
	 * 上传的文件（参数名 - 文件）
	 */
	private Map<String, UploadFile> files = new LinkedHashMap<>();

	/**
	 * POST请求正文
	 */
	private String body;

	/**
	 * Every public factory goes through here, so each call returns a fresh instance with empty
	 * header, form and file maps.
	 */
	private static HttpJdkUtil create(Method method, String url, boolean urlEncode) {
		HttpJdkUtil http = new HttpJdkUtil();
		http.method = method;
		http.url = url;
		http.urlEncode = urlEncode;
		return http;
	}

	/**
	 * GET请求
	 */
	public static HttpJdkUtil get(String url) {
		return get(url, true);
	}

	/**
	 * GET请求
	 * 
	 * @param urlEncode 参数是否URL编码
	 */
	public static HttpJdkUtil get(String url, boolean urlEncode) {
		return create(Method.GET, url, urlEncode);
	}

	/**
	 * POST请求
	 */
	public static HttpJdkUtil post(String url) {
		return post(url, true);
	}

	/**
	 * POST请求
	 * 
	 * @param urlEncode 参数是否URL编码
	 */
	public static HttpJdkUtil post(String url, boolean urlEncode) {
		return create(Method.POST, url, urlEncode);
	}

	/**
	 * 添加header
	 */
	public HttpJdkUtil header(Map<String, String> header) {
		// A null or empty map is ignored. A name already present is overwritten by the later
		// value, and insertion order is kept for sending.
		if (MapUtil.isNotEmpty(header)) {
			this.headers.putAll(header);
		}
		return this;
	}

	/**
	 * 添加参数
	 */
	public HttpJdkUtil form(String name, Object value) {
		// A repeated name replaces the earlier value. A null value is kept here but dropped when
		// the query or form string is built.
		this.params.put(name, value);
		return this;
	}

	/**
	 * 以form-data形式上传文件
	 * 
	 * @param name 文件对应的参数名
	 * @param file 文件对象
	 * @param filename 文件名
	 */
	public HttpJdkUtil form(String name, File file, String filename) {
		UploadFile uploadFile = new UploadFile();
		uploadFile.setFile(file);
		uploadFile.setFilename(filename);
		// Files are keyed by parameter name, so a second file under the same name replaces the
		// first.
		this.files.put(name, uploadFile);
		return this;
	}

	/**
	 * POST请求正文
	 */
	public HttpJdkUtil body(String body) {
		this.body = body;
		return this;
	}

	/**
	 * Same as send(false): the response body is read as UTF-8 text.
	 */
	public HttpResult<ResData> send() {
		return send(false);
	}

	/**
	 * 请求
	 * 
	 * @param download 是否将响应保存为临时文件（ResData的body为文件的绝对路径）
	 * @return 响应结果
	 */
	public HttpResult<ResData> send(boolean download) {
		HttpResult<ResData> result = new HttpResult<>();
		HttpURLConnection conn = null;
		try {
			Map<String, Object> paramMap = this.params;
			// Encoding works on a copy, so this.params keeps the raw values that writeMultipart
			// sends. Example: "x y" becomes "x+y" and 中 becomes %E4%B8%AD; null stays null and is
			// later skipped.
			if (this.urlEncode) {
				paramMap = new LinkedHashMap<>();
				for (Map.Entry<String, Object> entry : this.params.entrySet()) {
					paramMap.put(entry.getKey(), entry.getValue() == null ? null
							: URLEncoder.encode(String.valueOf(entry.getValue()), CharsetUtil.UTF8_NAME));
				}
			}
			String paramStr = toParamStr(paramMap);
			String reqUrl = this.url;
			if (Method.GET == this.method && StringUtil.isNotBlank(paramStr)) {
				// Keeps any query already in the URL: /echo?x=0 plus a=1 gives /echo?x=0&a=1,
				// while /echo gives /echo?a=1.
				reqUrl = reqUrl + (reqUrl.contains("?") ? "&" : "?") + paramStr;
			}
			logger.debug("{} Url = {}", this.method, reqUrl);
			conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			// Only HTTPS connections get the socket factory from SSLContextFactory; plain HTTP is
			// opened as is.
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(SSLContextFactory.createSSLContext(null, null).getSocketFactory());
			}
			conn.setRequestMethod(this.method.getValue());
			if (Method.POST == this.method) {
				UploadInfo uploadInfo = new UploadInfo();
				byte[] data = null;
				// Files win over form values and body. With any file present, the form values
				// travel as multipart text parts and the body string is not sent.
				if (!this.files.isEmpty()) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + uploadInfo.getBoundary());
				} else if (!this.params.isEmpty()) {
					// paramStr is the same, possibly encoded, a=1&b=2 string built for GET, and
					// the body string is ignored while form values exist.
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					data = StringUtil.getBytes(paramStr);
				} else if (this.body != null) {
					// Reached only with no files and no form values. If the body is null too, the
					// POST goes out empty and no Content-Type is set here.
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					data = StringUtil.getBytes(this.body);
				}
				// Runs after the default Content-Type is set, so a Content-Type from the caller
				// replaces it, e.g. text/xml for an XML body.
				setHeaders(conn);
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					if (!this.files.isEmpty()) {
						writeMultipart(out, uploadInfo.getBoundary());
					} else if (data != null) {
						out.write(data);
					}
				}
			} else {
				setHeaders(conn);
			}
			int code = conn.getResponseCode();
			// Statuses of 400 and above have their body on the error stream. If getErrorStream
			// returns null, the body stays empty.
			InputStream is = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			String resBody = "";
			if (is != null && download) {
				// The name prefix combines the current time and a random int, and
				// File.createTempFile adds its own unique part to it.
				File file = File.createTempFile(System.currentTimeMillis() + "_" + new Random().nextInt(), ".tmp");
				FileUtils.copyInputStreamToFile(is, file);
				resBody = file.getAbsolutePath();
			} else if (is != null) {
				resBody = IOUtils.toString(is, CharsetUtil.UTF8);
				is.close();
			}
			// Code and message are taken from the server even for 4xx and 5xx answers.
			result.setCode(code);
			result.setMsg(conn.getResponseMessage());
			result.setData(ResData.build(resBody, conn.getHeaderFields()));
		} catch (Exception e) {
			// Covers bad URLs, refused connections and I/O errors while uploading or reading, and
			// the message gets a fixed prefix that the tests match on.
			result.error("HTTP接口调用异常：" + e.getMessage());
			logger.error(result.getMsg(), e);
		} finally {
			if (conn != null) {
				// conn is still null if the failure happened before the connection was opened.
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 把map类型的请求数据转换成字符串（跳过空值）
	 * 
	 * @param param 请求数据
	 * @return 请求数据转成的字符串，如 a=1&b=2
	 */
	public static String toParamStr(Map<String, Object> param) {
		// Does no encoding itself, so the caller decides whether the values are already encoded.
		StringBuilder sb = new StringBuilder();
		if (MapUtil.isEmpty(param)) {
			return sb.toString();
		}
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			// Skips null values, the literal string "null" and a key named class. Example: a=1,
			// n=null, class=x, b="x y" gives a=1&b=x y.
			if (entry.getValue() != null && !"null".equals(entry.getValue()) && !"class".equals(entry.getKey())) {
				// The & goes only before pairs after the first one appended, so skipped entries
				// never leave a leading or doubled &.
				sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/***************************************私有方法**********************************************/

	private void setHeaders(HttpURLConnection conn) {
		// setRequestProperty replaces any value set earlier under the same name, which is how
		// caller headers override the default Content-Type.
		for (Map.Entry<String, String> entry : this.headers.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 写入multipart/form-data请求体：文本参数和文件
	 */
	private void writeMultipart(OutputStream out, String boundary) throws Exception {
		// Text parts come first in insertion order, each with a UTF-8 text/plain header and its
		// raw, unencoded value.
		for (Map.Entry<String, Object> entry : this.params.entrySet()) {
			out.write(StringUtil.getBytes("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF
					+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
					+ entry.getValue() + CRLF));
		}
		for (Map.Entry<String, UploadFile> entry : this.files.entrySet()) {
			UploadFile uploadFile = entry.getValue();
			// Guessed from the filename's extension only, so a.txt gives text/plain; an unknown
			// extension falls back to application/octet-stream.
			String contentType = URLConnection.guessContentTypeFromName(uploadFile.getFilename());
			out.write(StringUtil.getBytes("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + uploadFile.getFilename() + "\"" + CRLF
					+ "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + CRLF + CRLF));
			// Streams the file straight into the request, and the CRLF written after it ends the
			// part's data.
			Files.copy(uploadFile.getFile().toPath(), out);
			out.write(StringUtil.getBytes(CRLF));
		}
		// The closing boundary carries two trailing dashes, which mark the end of the multipart
		// body.
		out.write(StringUtil.getBytes("--" + boundary + "--" + CRLF));
	}
}
