/*
 * Sends HTTP and HTTPS GET and POST requests through HttpURLConnection and wraps the outcome in an
 * HttpResult holding a ResData. The get, post, postJson and upload methods all end in
 * sendResAsString, while sendResAsFile is the variant that saves the response as a file. Both send
 * methods call getConnection, which opens the connection, applies default and caller headers in
 * initConnection, prepares the method in initGet or initPost, and then connects. The public static
 * timeout, certificate and charset fields are shared by every call and are read again on each
 * request, so changing them affects all later requests.
 */
package cn.net.brivedex.common.http;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.http.enums.Method;
import cn.net.brivedex.common.http.pojo.ResData;
import cn.net.brivedex.common.http.pojo.Uploader;
import cn.net.brivedex.common.http.ssl.SSLContextFactory;
import cn.net.brivedex.common.http.util.ResUtil;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http请求工具类
 *
 */
public class HttpUtil {

    private static Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    //连接超时时间
    public static Integer connectTimeout = 3000;
    //读取超时时间
    public static Integer readTimeout = 10000;
    //客户端证书路径，用于SSL证书访问，默认空
    public static String certFilePath = "";
    //客户端证书密码，用于SSL证书访问，默认空
    public static String certFilePassword = "";
    //Post请求内容的默认字符集（当请求参数含中文时设置，默认UTF-8）
    public static Charset postReqBodyCharset = CharsetUtil.UTF8;

    /**
     * 发送get请求
     *
     * @param url 请求地址
     * @return 响应结果
     */
    public static HttpResult<ResData> get(String url) {
        return get(url, null);
    }

    /**
     * 发送get请求
     *
     * @param url    请求地址
     * @param header 请求头
     * @return 响应结果
     */
    public static HttpResult<ResData> get(String url, Map<String, String> header) {
        // Both body and uploader are null, so the GET path only sets the method and caching and
        // writes no output.
        return sendResAsString(url, Method.get, header, null, null);
    }

    /**
     * 发送post请求
     *
     * @param url     请求地址
     * @param reqBody 请求内容
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, String reqBody) {
        return post(url, null, reqBody, null);
    }

    /**
     * 发送post请求
     *
     * @param url     请求地址
     * @param header  请求头
     * @param reqBody 请求内容
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, Map<String, String> header, String reqBody) {
        return post(url, header, reqBody, null);
    }

    /**
     * 发送以json为请求数据体的post请求
     *
     * @param url     请求地址
     * @param reqBody 请求数据体（json串）
     * @return 响应结果
     */
    public static HttpResult<ResData> postJson(String url, String reqBody) {
        return postJson(url, null, reqBody);
    }

    /**
     * 发送以json为请求数据体的post请求，请求头已预先处理
     *
     * @param url     请求地址
     * @param header  请求头，可包含此方法已添加的默认请求头
     * @param reqBody 请求数据体（json串）
     * @return 响应结果
     */
    public static HttpResult<ResData> postJson(String url, Map<String, String> header, String reqBody) {
        Map<String, String> headerInner = new HashMap<>();
        // The JSON defaults go in first and the caller's map is merged after them, so a caller
        // entry with the same key wins; e.g. header {"accept":"text/plain"} ends with accept
        // text/plain.
        headerInner.put("Content-Type", "application/json; charset=UTF-8");
        headerInner.put("accept", "application/json");
        if(MapUtil.isNotEmpty(header))
            headerInner.putAll(header);
        // These entries are applied after initConnection's defaults, so they replace its
        // form-urlencoded Content-Type.
        return post(url, headerInner, reqBody, null);
    }

    /**
     * 上传文件
     *
     * @param url      请求地址
     * @param uploader 上传文件的数据载体
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, Uploader uploader) {
        return upload(url, null, uploader);
    }

    /**
     * 上传文件
     *
     * @param url      请求地址
     * @param reqBody  请求内容
     * @param uploader 上传文件的数据载体
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, String reqBody, Uploader uploader) {
        // With an existing file in the uploader, reqBody is not sent raw but split into multipart
        // form fields by processUploader.
        return post(url, null, reqBody, uploader);
    }

    /**
     * 发送post请求
     *
     * @param url      请求地址
     * @param header   请求头
     * @param reqBody  请求内容
     * @param uploader 上传文件的数据载体
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, Map<String, String> header, String reqBody, Uploader uploader) {
        return sendResAsString(url, Method.post, header, reqBody, uploader);
    }

    /**
     * 发送请求，响应结果以字符串形式返回
     *
     * @param url      请求地址
     * @param method   请求方式
     * @param header   请求头
     * @param reqBody  请求内容
     * @param uploader 上传文件的数据载体
     * @return 响应结果
     */
    public static HttpResult<ResData> sendResAsString(String url, Method method, Map<String, String> header,
                                                      String reqBody, Uploader uploader) {
        HttpResult<ResData> result = new HttpResult<>();
        HttpURLConnection conn = null;
        try {
            //获取请求连接
            conn = getConnection(url, method, header, reqBody, uploader);
            // 获取响应状态码
            result.setCode(conn.getResponseCode());
            // The status code is stored before the body is read; HttpURLConnection throws from
            // getInputStream for status 400 and above, so in that case the catch runs with the
            // code already recorded.
            result.setMsg("Http请求完成");
            //响应内容
            String charset = ResUtil.getResponseCharset(conn.getContentType());
            String resBody = ResUtil.getResAsString(conn.getInputStream(), charset);
            //响应头
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            result.setData(ResData.build(resBody, headerFields));
            logger.debug("响应数据: {}", result.getData());
        } catch (Exception e) {
            result.error("Http请求发生异常： " + e.getMessage());
            // Only the URL is logged with the stack trace, not the request body.
            logger.error("Http请求发生异常： " + url, e);
        } finally {
            // 断开连接
            if (conn != null)
                conn.disconnect();
        }
        logger.debug("响应结果：代码 {} ， 消息 {}", result.getCode(), result.getMsg());
        return result;
    }

    /**
     * 发送请求，响应结果以文件形式返回
     *
     * @param url      请求地址
     * @param method   请求方式
     * @param header   请求头
     * @param reqBody  请求内容
     * @param uploader 上传文件的数据载体
     * @return 响应结果
     */
    public static HttpResult<ResData> sendResAsFile(String url, Method method, Map<String, String> header,
                                                    String reqBody, Uploader uploader) {
        HttpResult<ResData> result = new HttpResult<>();
        HttpURLConnection conn = null;
        // Timing starts before connecting, so the consume time covers connecting, uploading and
        // writing the file, and it is set on both the success and the failure path.
        long startTime = DateUtil.nowLong();
        try {
            //获取请求连接
            conn = getConnection(url, method, header, reqBody, uploader);
            // 获取响应状态码
            result.setCode(conn.getResponseCode());
            result.setMsg("Http请求完成");
            //获取响应内容
            InputStream is = conn.getInputStream();
            // The response stream is saved through ResUtil, and the absolute path of that file,
            // not its content, becomes the ResData body.
            File file = ResUtil.getResAsFile(is);
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            result.setData(ResData.build(file.getAbsolutePath(), headerFields));
            logger.debug("响应数据: {}", result.getData());
        } catch (Exception e) {
            result.error("Http请求发生异常： " + e.getMessage());
            logger.error("Http请求发生异常： " + url, e);
        } finally {
            // 断开连接
            if (conn != null)
                conn.disconnect();
        }
        result.setConsumeTime(DateUtil.nowLong() - startTime);
        logger.debug("响应结果：代码 {} ， 消息 {}", result.getCode(), result.getMsg());
        return result;
    }

    /**
     * 获取请求URL的连接对象（Http或Https）
     *
     * @param httpUrl  请求的URL
     * @param method   请求方式
     * @param header   请求头
     * @param reqBody  请求内容
     * @param uploader 上传文件的数据载体
     * @return 请求URL的连接
     */
    public static HttpURLConnection getConnection(String httpUrl, Method method, Map<String, String> header,
                                                  String reqBody, Uploader uploader) throws Exception {
        logger.debug("请求URL: {}", httpUrl);
        logger.debug("请求方式: {}", method);
        logger.debug("请求头: {}", JSON.toJSONString(header));
        logger.debug("请求数据: {}", reqBody);
        logger.debug("请求文件: {}", uploader);
        //1、获取连接对象
        URL url = new URL(httpUrl);
        HttpURLConnection conn = null;
        // The protocol is upper-cased before comparing, so "https" and "HTTPS" both take the SSL
        // path; every other protocol is cast to a plain HttpURLConnection.
        if ("HTTPS".equals(url.getProtocol().toUpperCase()))
            conn = getConnectionHttps(url);
        else
            conn = getConnectionHttp(url);
        //2、初始化连接对象
        initConnection(conn, header);
        // Headers are applied before this switch, because the POST branch may open the output
        // stream, after which no header can be set.
        switch (method) {
            case get:
                initGet(conn);
                break;
            case post:
                initPost(conn, reqBody, uploader);
                break;
            default:
                // This exception leaves getConnection before any connect; in the send methods it
                // lands in the catch and becomes an error result.
                throw new RuntimeException("不支持的请求方式：" + method);
        }
        //3、建立连接
        conn.connect();
        return conn;
    }

    /**
     * 初始化Http连接对象
     *
     * @param conn   连接对象
     * @param header 请求头
     */
    private static void initConnection(HttpURLConnection conn, Map<String, String> header) {
        //本次请求的连接超时时间
        conn.setConnectTimeout(connectTimeout);
        //本次请求的读取超时时间
        conn.setReadTimeout(readTimeout);
        // These defaults are set before the caller's header loop, so a caller entry with the same
        // name replaces them.
        String contentType = "application/x-www-form-urlencoded";
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("connection", "Keep-Alive");
        //模拟IE浏览器
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
        //填充本次请求的头数据
        if (MapUtil.isNotEmpty(header))
            for (Map.Entry<String, String> entry : header.entrySet())
                conn.setRequestProperty(entry.getKey(), entry.getValue());
    }

    /**
     * 初始化Http请求的连接对象为GET模式
     *
     * @param conn 请求的连接对象
     */
    private static void initGet(HttpURLConnection conn) throws Exception {
        conn.setRequestMethod(Method.get.getValue());
        // GET allows cached responses, while initPost turns caching off.
        conn.setUseCaches(true);
    }

    /**
     * 初始化Http请求的连接对象为POST模式
     *
     * @param conn     请求的连接对象
     * @param reqBody  请求的内容数据
     * @param uploader 请求的文件数据
     */
    private static void initPost(HttpURLConnection conn, String reqBody, Uploader uploader) throws Exception {
        conn.setRequestMethod(Method.post.getValue());
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false);// 不允许使用缓存
        //1. 包含文件上传，则需要先设置头（打开输出流后不能再设置）并将请求的数据（作为表单字段）和文件流添加进去
        if (processUploader(conn, reqBody, uploader))
            return;
        //2. 发送请求的数据
        if (StringUtil.isNotBlank(reqBody)) {
            byte[] paramsBytes = null;
            // A null postReqBodyCharset falls back to the platform default encoding.
            if (postReqBodyCharset == null)
                paramsBytes = reqBody.getBytes();
            else
                paramsBytes = reqBody.getBytes(postReqBodyCharset);
            // The stream is left open; the request is completed later when the send methods call
            // getResponseCode.
            conn.getOutputStream().write(paramsBytes);
        }
    }

    /**
     * 处理文件上传的组装数据
     *
     * @param conn     请求的连接对象
     * @param reqBody  请求的内容数据（a=1&b=2，作为表单字段）
     * @param uploader 请求的文件数据
     * @return 是否包含文件上传
     */
    private static boolean processUploader(HttpURLConnection conn, String reqBody, Uploader uploader) throws Exception {
        // Returning false for a null uploader, a null file or a file that does not exist makes
        // initPost fall back to sending reqBody as a raw body.
        if (Objects.isNull(uploader) || Objects.isNull(uploader.getFile()) || !uploader.getFile().exists())
            return false;
        // This replaces the user-agent set in initConnection, including any value the caller
        // supplied in its header map.
        conn.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
        String contentType = "multipart/form-data; boundary=" + uploader.getBoundary();
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("Content-Length", String.valueOf(uploader.getBoundary().length()));
        OutputStream out = new DataOutputStream(conn.getOutputStream());
        // Each entry parsed from reqBody becomes one form part; if toParamMap yields a→1, the
        // bytes are "--" + boundary, then "\r\nContent-Disposition:
        // form-data;name=\"a\"\r\n\r\n1\r\n".
        for (Map.Entry<String, String> entry : HttpConnectionUtil.toParamMap(reqBody).entrySet())
            out.write(("--" + uploader.getBoundary() + "\r\nContent-Disposition: form-data;name=\"" + entry.getKey() + "\"\r\n\r\n"
                    + entry.getValue() + "\r\n").getBytes(postReqBodyCharset == null ? Charset.defaultCharset() : postReqBodyCharset));
        // The file part follows the text fields, with the uploader's field name and filename in
        // its Content-Disposition.
        StringBuilder mediaData = new StringBuilder();
        mediaData.append("--").append(uploader.getBoundary()).append("\r\n");
        mediaData.append("Content-Disposition: form-data;name=\"" + uploader.getName() + "\";filename=\"" + uploader.getFilename() + "\"\r\n");
        mediaData.append("Content-Type:application/octet-stream\r\n\r\n");
        // The part header is encoded with the platform default charset, unlike the text fields,
        // which use postReqBodyCharset when it is set.
        byte[] mediaDatas = mediaData.toString().getBytes();
        out.write(mediaDatas);
        DataInputStream fs = new DataInputStream(new FileInputStream(uploader.getFile()));
        try {
            int bytes = 0;
            // The file is copied in chunks of 1024 bytes; the finally block closes the file stream
            // even if a write to the connection fails.
            byte[] bufferOut = new byte[1024];
            while ((bytes = fs.read(bufferOut)) != -1)
                out.write(bufferOut, 0, bytes);
        } finally {
            IOUtils.closeQuietly(fs);
        }
        //文件内容结束后换行
        out.write("\r\n".getBytes());
        // The closing delimiter is the boundary with a trailing "--", which marks the end of the
        // multipart body.
        byte[] end_data = ("--" + uploader.getBoundary() + "--\r\n").getBytes();
        out.write(end_data);
        out.flush();
        // Closing the output stream finishes the upload; the response is read afterwards through
        // getResponseCode and getInputStream.
        IOUtils.closeQuietly(out);
        return true;
    }

    /**
     * 获取请求URL的HTTP连接对象
     *
     * @param url 请求的URL地址
     * @return 请求URL的HTTP连接对象
     */
    private static HttpURLConnection getConnectionHttp(URL url) throws Exception {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * 获取请求URL的HTTPS连接对象
     *
     * @param url 请求的URL地址
     * @return 请求URL的HTTPS连接对象
     */
    private static HttpsURLConnection getConnectionHttps(URL url) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        //提供SSL请求的证书
        conn.setSSLSocketFactory(SSLContextFactory.createSSLContext(certFilePath, certFilePassword).getSocketFactory());
        return conn;
    }
}
