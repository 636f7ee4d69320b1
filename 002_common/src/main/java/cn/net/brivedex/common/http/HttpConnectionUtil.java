/*
 * Sends GET and POST requests through HttpURLConnection and wraps the outcome in an HttpResult
 * whose data holds the response headers plus either the body text or the path of a temp file
 * holding the body. The sendGet, sendPost and JSON variants fill in defaults and merge headers,
 * then call requestAsString or requestAsFile. Both of those open the connection through the
 * six-argument getURLConnection, read the stream and disconnect in finally. Connection setup reads
 * mutable static fields (timeouts, certificate path and password, POST body charset), so changing
 * them affects every later call in the JVM. Helpers also convert between parameter maps and
 * form-encoded strings.
 */
package cn.net.brivedex.common.http;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.IdGen;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP客户端工具类
 */
public class HttpConnectionUtil {

	private static Logger logger = LoggerFactory.getLogger(HttpConnectionUtil.class);
	
	/**
	 * 请求方式
	 */
	public static String METHOD_GET = "GET";

	public static String METHOD_POST = "POST";
	
	/**
	 * 连接超时时间
	 */
	public static Integer connectTimeout = 3000;
	
	/**
	 * 读取数据超时时间
	 */
	public static Integer readTimeout = 10000;

	
	/**
	 * The GET overloads pass null for whatever is omitted: a null param leaves the URL unchanged,
	 * and a null header adds nothing beyond the defaults set in getURLConnection.
	 */
	public static HttpResult<ResData> sendGet(String url) {
		return sendGet(url, null, null);
	}

	public static HttpResult<ResData> sendGet(String url, String param) {
		return sendGet(url, param, null);
	}

	public static HttpResult<ResData> sendGet(String url, Map<String, String> header) {
		return sendGet(url, null, header);
	}

	public static HttpResult<ResData> sendGet(String url, String param, Map<String, String> header) {
		return requestAsString(url, METHOD_GET, param, header);
	}

	/**
	 * With a null or blank param no request body is written, but the connection is still opened
	 * for output.
	 */
	public static HttpResult<ResData> sendPost(String url) {
		return sendPost(url, null, null);
	}

	public static HttpResult<ResData> sendPost(String url, String param) {
		return sendPost(url, param, null);
	}

	public static HttpResult<ResData> sendPost(String url, Map<String, String> header) {
		return sendPost(url, null, header);
	}

	public static HttpResult<ResData> sendPost(String url, String param, Map<String, String> header) {
		return requestAsString(url, METHOD_POST, param, header);
	}

	public static HttpResult<ResData> sendPostForJson(String url, String param) {
		return sendPostForJson(url, param, null);
	}

	public static HttpResult<ResData> sendPostForJson(String url, String param, Map<String, String> header) {
		// The JSON defaults are put first and caller headers afterwards, so a caller's
		// Content-Type or accept replaces them. These headers in turn override the form-urlencoded
		// defaults, because getURLConnection applies custom headers last.
		Map<String, String> headerInner = new HashMap<>();
		headerInner.put("Content-Type", "application/json; charset=UTF-8");
		headerInner.put("accept", "application/json");
		if (MapUtil.isNotEmpty(header)) {
			headerInner.putAll(header);
		}
		return sendPost(url, param, headerInner);
	}

	/**
	 * Unlike the JSON variant, this keeps the form-urlencoded Content-Type from getURLConnection
	 * unless the header map replaces it.
	 */
	public static HttpResult<ResData> sendPostAsFile(String url, String params) {
		return requestAsFile(url, METHOD_POST, params, null);
	}

	public static HttpResult<ResData> sendPostAsFile(String url, String params, Map<String, String> header) {
		return requestAsFile(url, METHOD_POST, params, header);
	}

	public static HttpResult<ResData> sendPostAsFileForJson(String url, String params) {
		return sendPostAsFileForJson(url, params, null);
	}

	public static HttpResult<ResData> sendPostAsFileForJson(String url, String params, Map<String, String> header) {
		Map<String, String> headerInner = new HashMap<>();
		headerInner.put("Content-Type", "application/json; charset=UTF-8");
		headerInner.put("accept", "application/json");
		if (MapUtil.isNotEmpty(header)) {
			headerInner.putAll(header);
		}
		return requestAsFile(url, METHOD_POST, params, headerInner);
	}

	/**
	 * @param url
	 * @param method
	 * @param params 参数字符串，请先转化为一定的格式 按照（application/x-www-form-urlencoded）
	 * @return
	 */
	public static HttpResult<ResData>  requestAsFile(String url, String method, String params, Map<String,String> requestHeader) {
		HttpResult<ResData> result = new HttpResult<ResData>();
		HttpURLConnection conn = null;
		long startTime = DateUtil.nowLong();
		try {
			logger.debug("请求URL: {}", url);
			logger.debug("请求方式: {}", method);
			logger.debug("请求头: {}", JSON.toJSONString(requestHeader));
			logger.debug("请求数据: {}", params);
			conn = getURLConnection(url, method, params, requestHeader);
			// For a status of 400 or above, getInputStream throws an IOException, so the catch
			// block records the error through result.error after the code has been set here.
			result.setCode(conn.getResponseCode());
			result.setMsg("Http请求完成");
			InputStream is = conn.getInputStream();
			// The caller owns the temp file; nothing in this class deletes it.
			File file = getStreamAsFile(is);
			Map<String, List<String>> headerFields =  conn.getHeaderFields();
			// ResData receives the absolute file path in place of the body text.
			result.setData(ResData.build(file.getAbsolutePath(), headerFields));
			logger.debug("响应数据: {}", result.getData());
		} catch (Exception e) {
			result.error("Http请求发生异常： " + e.getMessage());
			logger.error("Http请求发生异常： " + url, e);
		} finally {
			// Runs on success and failure alike. The exception is not rethrown, so callers learn
			// of failures only from the result's code and message.
			if (conn != null) conn.disconnect();
		}
		// Elapsed milliseconds cover connection, transfer and any failure; requestAsString does
		// not record this.
		result.setConsumeTime(DateUtil.nowLong() - startTime);
		logger.debug("响应结果：代码 {} ， 消息 {}", result.getCode(), result.getMsg());
		return result;
	}

	/**
	 * @param url
	 * @param method
	 * @param params 参数字符串，请先转化为一定的格式 按照（application/x-www-form-urlencoded）
	 * @return
	 */
	public static HttpResult<ResData> requestAsString(String url, String method, String params, Map<String, String> requestHeader) {
		HttpResult<ResData> result = new HttpResult<ResData>();
		HttpURLConnection conn = null;
		try {
			logger.debug("请求URL: {}", url);
			logger.debug("请求方式: {}", method);
			logger.debug("请求头: {}", JSON.toJSONString(requestHeader));
			logger.debug("请求数据: {}", params);
			conn = getURLConnection(url, method, params, requestHeader);
			result.setCode(conn.getResponseCode());
			result.setMsg("Http请求完成");
			// For example, a Content-Type of "text/html; charset=GBK" yields "GBK", and a missing
			// Content-Type yields UTF-8.
			String charset = getResponseCharset(conn.getContentType());
			String resBody = getStreamAsString(conn.getInputStream(), charset);
			Map<String, List<String>> headerFields =  conn.getHeaderFields();
			result.setData(ResData.build(resBody, headerFields));
			logger.debug("响应数据: {}", result.getData());
		} catch (Exception e) {
			result.error("Http请求发生异常： " + e.getMessage());
			logger.error("Http请求发生异常： " + url, e);
		} finally {
			if (conn != null) conn.disconnect();
		}
		logger.debug("响应结果：代码 {} ， 消息 {}", result.getCode(), result.getMsg());
		return result;
	}

	/**
	 * Splits the header on ";" and takes the first parameter that starts with "charset". For
	 * "application/json;charset=utf-8" this returns "utf-8". For "charset=" the value is empty, so
	 * the method falls back to UTF-8. The match is case-sensitive, so "Charset=..." is not
	 * recognised.
	 */
	public static String getResponseCharset(String ctype) {
		String charset = null;
		if (StringUtil.isBlank(ctype)) {
			return CharsetUtil.UTF8_NAME;
		}
		String[] params = ctype.split(";");
		for (String param : params) {
			param = param.trim();
			if (param.startsWith("charset")) {
				String[] pair = param.split("=", 2);
				if (pair.length == 2) {
					if (!StringUtil.isEmpty(pair[1])) {
						charset = pair[1].trim();						
					}
				}
				// Stops at the first charset parameter even when its value was empty.
				break;
			}
		}
		// 未声明字符集时按UTF-8处理
		return charset == null ? CharsetUtil.UTF8_NAME : charset;
	}

	public static String getStreamAsString(InputStream stream, String charset) throws IOException {
		return getStreamAsStringByScanner(stream, charset);
	}

	private static String getStreamAsStringByScanner(InputStream stream, String charset) throws IOException {
		try {
			if (stream == null)
				return null;
			// The "\\A" delimiter matches only at the start of input, so the first next() returns
			// the whole remaining stream as one token. An empty stream gives "".
			Scanner scanner = new Scanner(stream, charset).useDelimiter("\\A");
			StringBuffer stringBuffer = new StringBuffer();
			while (scanner.hasNext()) {
				stringBuffer.append(scanner.next());
			}
			return stringBuffer.toString();
		} finally {
			// Closes the caller's stream here, so it cannot be read again afterwards.
			if (stream != null) stream.close();
		}
	}

	private static String getStreamAsStringByLines(InputStream stream, String charset) throws IOException {
		try {
			if (stream == null)
				return null;
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, charset));
			StringBuffer stringBuffer = new StringBuffer();
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				stringBuffer.append(str);
			}
			return stringBuffer.toString();
		} finally {
			if (stream != null) stream.close();
		}
	}

	private static String getStreamAsStringByChars(InputStream stream, String charset) throws IOException {
		try {
			if (stream == null)
				return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
			StringWriter writer = new StringWriter();
			char[] chars = new char[1024];
			int count = 0;
			while ((count = reader.read(chars)) > 0) {
				writer.write(chars, 0, count);
			}
			return writer.toString();
		} finally {
			if (stream != null) stream.close();
		}
	}

	public static File getStreamAsFile(InputStream stream) throws IOException {
		return getStreamAsTempFile(stream);
	}

	private static File getStreamAsTempFile(InputStream stream) throws IOException {
		try {
			if (stream == null)
				return null;
			// The file goes in the default temp directory. The suffix has no leading dot, so the
			// name ends in "tmp" with no extension separator.
			File file = File.createTempFile(IdGen.uuid(), "tmp");
			BufferedInputStream bis = new BufferedInputStream(stream);
			// Try-with-resources closes the file even when a read fails. Each chunk of up to 1024
			// bytes is flushed as it is written.
			try (OutputStream os = new FileOutputStream(file)) {
				byte[] arr = new byte[1024];
				int len;
				while ((len = bis.read(arr)) != -1) {
					os.write(arr, 0, len);
					os.flush();
				}
			}
			bis.close();
			return file;
		} finally {
			// The stream is closed here as well as through bis, so it is released even when
			// creating the file throws.
			if (stream != null) stream.close();
		}
	}

	/**
	 * 获取连接
	 * @param httpUrl
	 * @return
	 * @throws Exception
	 */
	public static HttpURLConnection getURLConnection(String httpUrl) throws Exception {
		return getURLConnection(httpUrl, METHOD_GET, null, null);
	}

	/**
	 * 获取连接
	 * @param httpUrl
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public static HttpURLConnection getURLConnection(String httpUrl, String method) throws Exception {
		return getURLConnection(httpUrl, method, null, null);
	}

	/**
	 * 获取连接
	 * @param httpUrl
	 * @param method
	 * @param params 参数字符串，请先转化为一定的格式 按照（application/x-www-form-urlencoded）
	 * @return
	 * @throws Exception
	 */
	public static HttpURLConnection getURLConnection(String httpUrl, String method, String params) throws Exception {
		return getURLConnection(httpUrl, method, params, null);
	}

	/**
	 * 获取连接
	 * @param httpUrl
	 * @param method
	 * @param requestHeader
	 * @return
	 * @throws Exception
	 */
	public static HttpURLConnection getURLConnection(String httpUrl, String method, Map<String,String> requestHeader) throws Exception {
		return getURLConnection(httpUrl, method, null, requestHeader);
	}

	/**
	 * 获取连接
	 * @param httpUrl
	 * @param method
	 * @param params 参数字符串，请先转化为一定的格式 按照（application/x-www-form-urlencoded）
	 * @param requestHeader
	 * @return
	 * @throws Exception
	 */
	public static HttpURLConnection getURLConnection(String httpUrl, String method, String params, Map<String,String> requestHeader) throws Exception {
		// The static timeouts are read at call time, so changes to those fields apply only to
		// connections opened afterwards.
		return getURLConnection(httpUrl, method, params, requestHeader, connectTimeout, readTimeout);
	}


	/**
	 * When blank, SSLContextFactory falls back to the default trust store. Otherwise the path
	 * names a .jks file or an X.509 certificate file.
	 */
	public static String certFilePath = "";

	/**
	 * Used only when certFilePath ends in ".jks".
	 */
	public static String certFilePassword = "";

	/**
	 * When set to null, POST bodies are encoded with the platform default charset through
	 * getBytes().
	 */
	public static Charset postReqBodyCharset = CharsetUtil.UTF8;

	/**
	 * 获取连接
	 * @param httpUrl
	 * @param method
	 * @param params
	 * @param requestHeader
	 * @return
	 * @throws Exception
	 */
	public static HttpURLConnection getURLConnection(String httpUrl
			, String method, String params
			, Map<String,String> requestHeader
			, Integer connectTimeout
			, Integer readTimeout) throws Exception {
		if (StringUtil.equalsIgnoreCase(METHOD_GET, method) && StringUtil.isNotBlank(params)) {
			httpUrl = httpUrl + "?" + params;
		}
		//创建连接
		URL url = new URL(httpUrl);
		HttpURLConnection conn = null;
		// Each HTTPS call builds a new SSLContext from the current certificate fields.
		if ("HTTPS".equals(url.getProtocol().toUpperCase())) {
			HttpsURLConnection connectionHttps = (HttpsURLConnection) url.openConnection();
			connectionHttps.setSSLSocketFactory(SSLContextFactory.createSSLContext(certFilePath, certFilePassword).getSocketFactory());
			conn = connectionHttps;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		
		// Defaults are set before the caller's headers; setRequestProperty replaces an existing
		// value, so a same-named caller header wins.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("accept", "*/*");
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("connection", "Keep-Alive");
		conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
		if (MapUtil.isNotEmpty(requestHeader)) {
			for (Map.Entry<String, String> entry : requestHeader.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		
		// Must run before getOutputStream or connect, since HttpURLConnection rejects a method
		// change once it is connected.
		conn.setRequestMethod(method);
		if (StringUtil.equalsIgnoreCase(METHOD_GET, method)) {
			conn.setUseCaches(true);
		}
		if (StringUtil.equalsIgnoreCase(METHOD_POST, method)) {
			conn.setDoInput(true);
			// setDoOutput(true) is required before getOutputStream, which otherwise throws.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			if (StringUtil.isNotBlank(params)) {
				byte[] paramsBytes = null;
				if (postReqBodyCharset == null) {
					paramsBytes = params.getBytes();
				} else {
					paramsBytes = params.getBytes(postReqBodyCharset);
				}
				// getOutputStream opens the connection, so the later connect() has no further
				// effect for a POST with a body.
				conn.getOutputStream().write(paramsBytes);
			}
		}
		// The response is not read here; the caller's getResponseCode or getInputStream triggers
		// that.
		conn.connect();
		return conn;
	}

	private static SSLSocketFactory getSSLSocket()throws NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException{
		//构造SSLContext对象，并使用我们指定的信任管理器初始化
		TrustManager[] tm = { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		} };

		SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
		sslContext.init(null, tm, new SecureRandom());
		//从上述sslContext对象中得到SSLSocketFactory对象
		return sslContext.getSocketFactory();
	}

	/**
	 * Map转字符串
	 * @param param map参数
	 * @return 字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String toParamStr(Map<String,String> param) throws UnsupportedEncodingException {
		// Skips null values, the literal string "null" and the key "class". Values are UTF-8
		// URL-encoded but keys are not. For example, {a:"x y", b:null} gives "a=x+y". Pair order
		// follows the map's iteration order.
		String reStr = "";
		if (MapUtil.isEmpty(param)) {
			return reStr;
		}
		Set<Map.Entry<String, String>> entrySet = param.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			if (entry.getValue() == null || "null".equals(entry.getValue())) continue;
			if ("class".equals(entry.getKey())) continue;
			String s = entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), CharsetUtil.UTF8_NAME);
			reStr += s + "&";
		}
		// Strips the trailing "&"; if every entry was skipped, the result is "".
		return StringUtil.isBlank(reStr) ? "" : reStr.substring(0, reStr.length() - 1);
	}

	/**
	 * 字符串转Map
	 * @param param 字符串参数
	 * @return Map
	 * @throws UnsupportedEncodingException
	 */
	public static Map<String,String> toParamMap(String param) throws UnsupportedEncodingException {
		// For example, "a=1&b=x%20y&c" gives {a:"1", b:"x y", c:""}. Keys are not decoded, and a
		// repeated key keeps its last value.
		Map<String,String> paramMap = new HashMap<String,String>();
		if (StringUtil.isBlank(param)) {
			return paramMap;
		}
		String[] paramPairsArr = param.split("&");
		for (String paramPair : paramPairsArr) {
			// The limit of 2 keeps later "=" signs in the value, so "t=a=b" maps t to "a=b".
			String[] paramPairArr = paramPair.split("=", 2);
			if (paramPairArr.length == 2) {
				paramMap.put(paramPairArr[0].trim(), URLDecoder.decode(paramPairArr[1].trim(), CharsetUtil.UTF8_NAME));
			} else {
				paramMap.put(paramPairArr[0].trim(), "");
			}
		}
		return paramMap;
	}

	/**
	 * 判断是否为http url地址
	 * @param url
	 * @return
	 */
	public static Boolean isHttpUrl(String url) {
		// Only checks for "://", so any scheme passes. A null url throws inside the try and yields
		// false.
		boolean flag = false;
		try {
			flag = (url.indexOf("://") != -1);
		} catch (Exception e) {
		}
		return flag;
	}	

}
