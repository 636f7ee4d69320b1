package cn.net.brivedex.common.http;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.http.enums.Method;
import cn.net.brivedex.common.http.pojo.ResData;
import cn.net.brivedex.common.http.pojo.ResType;
import cn.net.brivedex.common.http.jdk.pojo.UploadFile;
import cn.net.brivedex.common.http.pojo.Uploader;
import cn.net.brivedex.common.http.ssl.SSLContextFactory;
import cn.net.brivedex.common.http.util.ResUtil;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.CollectionUtil;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.IdGen;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http请求工具
 */
public class HttpUtil {

    /**
     * 日志工具
     */
    private static Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * 连接超时时间
     */
    public static Integer connectTimeout = 3 * 1000;

    /**
     * 读取超时时间
     */
    public static Integer readTimeout = 10 * 1000;

    /**
     * 证书文件路径
     */
    public static String certFilePath = "";

    /**
     * 证书文件密码
     */
    public static String certFilePassword = "";

    /**
     * POST请求（请求体为字符串） 请求体的字符集
     */
    public static Charset postReqBodyCharset = CharsetUtil.UTF8;

    /**
     * 获取 String 类型的响应结果（GET 请求)
     *
     * @param url 请求URL
     * @return 响应结果
     */
    public static HttpResult<ResData> get(String url) {
        return get(url, null, null);
    }

    /**
     * 获取 String 类型的响应结果（GET 请求)（无特殊请求头）
     *
     * @param url 请求URL
     * @param params 请求参数
     * @return 响应结果
     */
    public static HttpResult<ResData> get(String url, String params) {
        return get(url, null, params);
    }

    /**
     * 获取 String 类型的响应结果（GET 请求)（无参数）
     *
     * @param url 请求URL
     * @param header 请求头
     * @return 响应结果
     */
    public static HttpResult<ResData> get(String url, Map<String, String> header) {
        return get(url, header, null);
    }

    /**
     * 获取 String 类型的响应结果（GET 请求)
     *
     * @param url 请求URL
     * @param header 请求头
     * @param params 请求参数
     * @return 响应结果
     */
    public static HttpResult<ResData> get(String url, Map<String, String> header, String params) {
        if (StringUtil.isNotBlank(params)) {
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        return sendResAsString(url, Method.get, header, null, null, null);
    }

    /**
     * 获取 String 类型的响应结果（POST 请求)（必须设置contentType）
     *
     * @param url 请求URL
     * @param reqBody 请求体
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, String reqBody) {
        // No JSON header is added here, so the body is sent with the form-urlencoded default
        // unless the header says otherwise.
        return post(url, null, reqBody, null, ResType.string);
    }

    /**
     * 获取 String 类型的响应结果（POST 请求)（必须设置contentType）
     *
     * @param url 请求URL
     * @param params 请求参数
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, Map<String, Object> params) {
        return post(url, null, null, params, ResType.string);
    }

    /**
     * 获取 String 类型的响应结果（POST 请求)（有请求头）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param reqBody 请求体
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, Map<String, String> header, String reqBody) {
        return post(url, header, reqBody, null, ResType.string);
    }

    /**
     * 获取 String 类型的响应结果（POST 请求)（有请求头）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param params 请求参数
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, Map<String, String> header,
            Map<String, Object> params) {
        return post(url, header, null, params, ResType.string);
    }

    /**
     * 获取 String 类型的响应结果（POST 请求）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param reqBody 请求体
     * @param params 请求参数
     * @return 响应结果
     */
    public static HttpResult<ResData> post(String url, Map<String, String> header, String reqBody,
            Map<String, Object> params, ResType resType) {
        HttpResult<ResData> result;
        // resType must not be null, because a switch on a null enum throws NullPointerException.
        // Any value other than file gives a string result.
        switch (resType) {
            case file:
                result = sendResAsFile(url, Method.post, header, reqBody, params, null);
                break;
            default:
                result = sendResAsString(url, Method.post, header, reqBody, params, null);
                break;
        }
        return result;
    }

    /**
     * 获取 String 类型的响应结果（POST 请求)（无参数）
     *
     * @param url 请求URL
     * @param reqBody json类型的请求体
     * @return 响应结果
     */
    public static HttpResult<ResData> postJson(String url, String reqBody) {
        return postJson(url, null, reqBody, ResType.string);
    }

    /**
     * 获取 String 类型的响应结果（POST 请求)（无参数）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param reqBody json类型的请求体
     * @return 响应结果
     */
    public static HttpResult<ResData> postJson(String url, Map<String, String> header, String reqBody) {
        return postJson(url, header, reqBody, ResType.string);
    }

    /**
     * 获取 String 类型的响应结果（POST 请求)（无参数）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param reqBody json类型的请求体
     * @return 响应结果
     */
    public static HttpResult<ResData> postJson(String url, Map<String, String> header, String reqBody,
            ResType resType) {
        // The JSON headers go in first, so any entry the caller gives with the same key replaces
        // them.
        Map<String, String> headerInner = getHeaderJson();
        if (MapUtil.isNotEmpty(header)) {
            headerInner.putAll(header);
        }
        return post(url, headerInner, reqBody, null, resType);
    }

    /**
     * 获取请求json数据的请求头数据
     *
     * @return json的请求头数据
     */
    public static Map<String, String> getHeaderJson() {
        Map<String, String> header = new HashMap<>();
        // A new mutable map is returned on each call, so callers can add to it without affecting
        // each other.
        header.put("Content-Type", "application/json; charset=UTF-8");
        header.put("accept", "application/json");
        return header;
    }

    /**
     * 文件上传
     *
     * @param url 请求URL
     * @param uploader 上传的文件
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, Uploader uploader) {
        return upload(url, null, uploader, null);
    }

    /**
     * 文件上传（有附带参数）
     *
     * @param url 请求URL
     * @param uploader 上传的文件
     * @param params 附带参数
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, Uploader uploader,
            Map<String, Object> params) {
        return upload(url, null, uploader, params);
    }

    /**
     * 文件上传（有请求头）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param uploader 上传的文件
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, Map<String, String> header,
            Uploader uploader) {
        return upload(url, header, uploader, null);
    }

    /**
     * 文件上传（有请求头、有附带参数）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param uploader 上传的文件
     * @param params 附带参数。如某些文本提交需要
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, Map<String, String> header,
            Uploader uploader, Map<String, Object> params) {
        // A single uploader is wrapped in a list, so all upload overloads share one path.
        List<Uploader> uploaderList = new ArrayList<>();
        uploaderList.add(uploader);
        return upload(url, header, uploaderList, params);
    }

    /**
     * 文件上传（多个文件）
     *
     * @param url 请求URL
     * @param uploaderList 上传的文件集合
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, List<Uploader> uploaderList) {
        return upload(url, null, uploaderList, null);
    }

    /**
     * 文件上传（多个文件,且有附带参数）
     *
     * @param url 请求URL
     * @param uploaderList 上传的文件
     * @param params 附带参数。如某些文本提交需要
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, List<Uploader> uploaderList,
            Map<String, Object> params) {
        return upload(url, null, uploaderList, params);
    }

    /**
     * 文件上传（多个文件,且有请求头）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param uploaderList 上传的文件集合
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, Map<String, String> header,
            List<Uploader> uploaderList) {
        return upload(url, header, uploaderList, null);
    }

    /**
     * 文件上传（多个文件、有附带参数、有请求头）
     *
     * @param url 请求URL
     * @param header 请求头
     * @param uploaderList 上传的文件
     * @param params 附带参数。如某些文本提交需要
     * @return 响应结果
     */
    public static HttpResult<ResData> upload(String url, Map<String, String> header,
            List<Uploader> uploaderList, Map<String, Object> params) {
        logger.debug("文件上传请求：{}", url);
        // Uploads return the response as a string. There is no file-response variant.
        return sendResAsString(url, Method.upload, header, null, params, uploaderList);
    }

    /**
     * 发送请求，响应结果为String类型
     *
     * @param url 请求URL(必填)
     * @param method 请求方式（必填）
     * @param header 请求头（非必填）
     * @param params 请求参数（表单提交）（和reqBody二选一，若均存在，则params优先）
     * @param uploaderList 上传的文件
     * @param reqBody 请求体
     * @return 响应结果
     */
    public static HttpResult<ResData> sendResAsString(String url, Method method,
            Map<String, String> header, String reqBody, Map<String, Object> params,
            List<Uploader> uploaderList) {
        // Exceptions never leave this method: every failure is turned into result.error with the
        // message. For a status of 400 or above, HttpURLConnection's getInputStream throws, so the
        // catch branch runs after the code has already been set.
        HttpResult<ResData> result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = getConnection(url, method, header, reqBody, params, uploaderList);
            result.setCode(conn.getResponseCode());
            result.setMsg("Http请求完成");
            // The charset for decoding the body is taken from the response Content-Type header.
            String charset = ResUtil.getResponseCharset(conn.getContentType());
            String resBody = ResUtil.getResAsString(conn.getInputStream(), charset);
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            result.setData(ResData.build(resBody, headerFields));
            logger.debug("响应数据: {}", result.getData());
        } catch (Exception e) {
            result.error("Http请求发生异常： " + e.getMessage());
            logger.error("Http请求发生异常： " + url, e);
        } finally {
            // disconnect runs on both the success and the failure path, once the body has been
            // read or the request has failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        logger.debug("响应结果：代码 {} ， 消息 {}", result.getCode(), result.getMsg());
        return result;
    }

    /**
     * 发送请求，响应结果为File类型
     *
     * @param url 请求URL(必填)
     * @param method 请求方式（必填）
     * @param header 请求头（非必填）
     * @param params 请求参数（表单提交）（和reqBody二选一，若均存在，则params优先）
     * @param uploaderList 上传的文件
     * @param reqBody 请求体
     * @return 响应结果
     */
    public static HttpResult<ResData> sendResAsFile(String url, Method method,
            Map<String, String> header, String reqBody, Map<String, Object> params,
            List<Uploader> uploaderList) {
        HttpResult<ResData> result = new HttpResult();
        HttpURLConnection conn = null;
        // The consume time covers everything, including the connect, the body write, the response
        // and saving it to a file. The string variant does not record it.
        long startTime = DateUtil.nowLong();
        try {
            conn = getConnection(url, method, header, reqBody, params, uploaderList);
            result.setCode(conn.getResponseCode());
            result.setMsg("Http请求完成");
            InputStream is = conn.getInputStream();
            File file = ResUtil.getResAsFile(is);
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            result.setData(ResData.build(file.getAbsolutePath(), headerFields));
            logger.debug("响应数据: {}", result.getData());
        } catch (Exception e) {
            result.error("Http请求发生异常： " + e.getMessage());
            logger.error("Http请求发生异常： " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        result.setConsumeTime(DateUtil.nowLong() - startTime);
        logger.debug("响应结果：代码 {} ， 消息 {}", result.getCode(), result.getMsg());
        return result;
    }

    /**
     * 请求方法 获取Connection对象
     *
     * @param httpUrl 请求的url地址
     * @param method 请求的方式（post/get/upload） 参考 Method 枚举类定义
     * @param header 请求头参数（比如token等内容）
     * @param reqBody 请求体，和params二选一，都存在时使用params
     * @param params 请求参数
     * @param uploaderList 请求的文件
     * @return 请求的connection对象
     * @throws Exception
     */
    public static HttpURLConnection getConnection(String httpUrl, Method method,
            Map<String, String> header, String reqBody, Map<String, Object> params,
            List<Uploader> uploaderList) throws Exception {
        logger.debug("请求URL: {}", httpUrl);
        logger.debug("请求方式: {}", method);
        logger.debug("请求头: {}", JSON.toJSONString(header, true));
        logger.debug("请求数据: {}", reqBody);
        logger.debug("请求文件: {}", JSON.toJSONString(uploaderList, true));
        URL url = new URL(httpUrl);
        HttpURLConnection conn = null;
        // The protocol is compared case-insensitively. Any other protocol takes the plain branch,
        // where the cast in getConnectionHttp throws ClassCastException unless the connection is
        // an HttpURLConnection.
        if ("HTTPS".equals(url.getProtocol().toUpperCase())) {
            conn = getConnectionHttps(url);
        } else {
            conn = getConnectionHttp(url);
        }
        // 初始化Connection的定时，推荐把header的初始化放在后面，这样可以把header的参数放上去
        initConnection(conn, header);
        switch (method) {
            case get:
                initGet(conn);
                break;
            case post:
                initPost(conn, reqBody, params);
                break;
            case upload:
                initUpload(conn, params, uploaderList);
                break;
            default:
                throw new RuntimeException("不支持的请求方式：" + method);
        }
        // For POST and for upload with files, getOutputStream in the init step has already opened
        // the connection, so this call has no further effect. For GET, and for an upload with an
        // empty list, this is where the connection opens.
        conn.connect();  // Open a connection to the resource referred to by this URL
        return conn;
    }

    /**
     * 初始化 Connection 的请求头信息（不同于body）
     *
     * @param conn
     * @param header
     */
    private static void initConnection(HttpURLConnection conn, Map<String, String> header) {
        // The timeouts are read from the public static fields on each call. Changing them alters
        // every later request in the process.
        conn.setConnectTimeout(connectTimeout); // 设置连接超时，单位为毫秒
        conn.setReadTimeout(readTimeout);
        // This form-encoded default applies unless the caller's header replaces it. The loop below
        // runs after the defaults, so caller entries win.
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8"); // 默认(post/get)
        conn.setRequestProperty("accept", "*/*"); // 可接受任何任务的响应
        conn.setRequestProperty("Accept-Charset", "UTF-8"); // 设置字符编码
        conn.setRequestProperty("connection", "Keep-Alive"); // 保持连接
        conn.setRequestProperty("user-agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)"); // 浏览器版本
        if (MapUtil.isNotEmpty(header)) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 初始化 get 请求方式
     *
     * @param conn
     * @throws Exception
     */
    private static void initGet(HttpURLConnection conn) throws Exception {
        conn.setRequestMethod(Method.get.getValue());
        conn.setUseCaches(true);
    }

    /**
     * 初始化 post 请求方式
     *
     * @param conn
     * @param params
     * @throws Exception
     */
    private static void initPost(HttpURLConnection conn, String reqBody, Map<String, Object> params)
            throws Exception {
        conn.setRequestMethod(Method.post.getValue());
        conn.setDoInput(true); // If true, indicates that the application intends to read data from this conn (默认的)
        conn.setDoOutput(true); // If true, indicates that the application intends to write data to this conn
        conn.setUseCaches(false); // post 不能使用缓冲
        // A non-empty params map replaces reqBody completely, and reqBody is ignored.
        if (MapUtil.isNotEmpty(params)) {
            reqBody = toParamStr(params);
        }
        // A blank body means the output stream is never opened, so the POST is sent with no body.
        byte[] paramsBytes = StringUtil.isBlank(reqBody) ? null
                : reqBody.getBytes(postReqBodyCharset);
        if (paramsBytes != null) {
            conn.getOutputStream().write(paramsBytes); // 写入要提交的参数
        }
    }

    /**
     * 初始化 upload 请求方式
     *
     * @param conn
     * @param params
     * @param uploaderList
     * @throws Exception
     */
    private static void initUpload(HttpURLConnection conn, Map<String, Object> params,
            List<Uploader> uploaderList) throws Exception {
        // These override the values from initConnection for uploads only: the connect timeout is
        // 3000 ms and the read timeout is 60 * 30 * 1000 = 1,800,000 ms, which is 30 minutes.
        // Large files need the long read window.
        conn.setConnectTimeout(3 * 1000); // 设置连接主机超时
        conn.setReadTimeout(60 * 30 * 1000); // 设置从主机读取数据超时（单位：毫秒）（30分钟）
        conn.setRequestProperty("Connection", "Keep-Alive"); // 设置维持长连接
        initUpload01(conn, params, uploaderList);
    }

    private static void initUpload01(HttpURLConnection conn, Map<String, Object> params,
            List<Uploader> uploaderList) throws Exception {
        String CRLF = "\r\n"; // Line separator required by multipart/form-data.
        String TWO_HYPHEN = "--";
        // A new random boundary is made for every request, so it is unlikely to appear inside any
        // part's content.
        String BOUNDARY = "----WebKitFormBoundary" + IdGen.uuid();
        // 1、请求头
        conn.setRequestMethod(Method.upload.getValue()); // 默认(post/get)
        conn.setDoInput(true); // If true, indicates that the application intends to read data from this conn (默认的)
        conn.setDoOutput(true); // If true, indicates that the application intends to write data to this conn
        conn.setUseCaches(false); // 不能使用缓冲
        // With no uploaders, the method and the output flag are set but no body is written. The
        // request is still sent, with only the default headers.
        if (CollectionUtil.isEmpty(uploaderList)) {
            logger.error("待上传的文件不能为空");
            return;
        }
        conn.setRequestProperty("user-agent",
                "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
        conn.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + BOUNDARY);
        // Content-Length and the boundary are set before getOutputStream, because headers can no
        // longer change once the stream is opened.
        conn.setRequestProperty("Content-Length", String.valueOf(BOUNDARY.length()));
        // 2、请求数据
        OutputStream out = conn.getOutputStream();
        // 2.1、增加描述内容
        if (MapUtil.isEmpty(params)) {
            params = new HashMap<>();
        }
        // When the caller passes a map that already has entries, "description" is added to that
        // same map, so an immutable map throws UnsupportedOperationException here. An empty map is
        // replaced by a new HashMap, so the caller's map is left untouched.
        params.putIfAbsent("description", "文件上传");
        // 遍历描述内容
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            StringBuilder paramData = new StringBuilder();
            paramData.append(TWO_HYPHEN).append(BOUNDARY).append(CRLF); // 分界，必须加否则400错误
            paramData.append("Content-Disposition: form-data; name=" + entry.getKey()).append(CRLF); // 必须换行
            paramData.append("Content-Type: text/plain; charset=utf-8").append(CRLF); // ; charset=utf-8 不能少否则写入中文乱码
            paramData.append("Content-Transfer-Encoding: 8bit").append(CRLF);
            paramData.append(CRLF); // 空一行
            // StringBuilder.append(Object) writes a null value as the text "null".
            paramData.append(entry.getValue());
            paramData.append(CRLF);
            out.write(paramData.toString().getBytes(CharsetUtil.UTF8));
            out.flush();
        }
        // 2.2、增加二进制文件内容
        for (Uploader uploader : uploaderList) {
            List<UploadFile> files = uploader.getFiles();
            if (CollectionUtil.isNotEmpty(files)) {
                // 遍历处理文件
                for (int i = 0; i < files.size(); i++) {
                    UploadFile uploadFile = files.get(i);
                    // A null or missing file is logged and skipped. No part is written for it, and
                    // the other files are still sent.
                    if (uploadFile.getFile() != null && uploadFile.getFile().exists()) {
                        StringBuilder mediaData = new StringBuilder();
                        mediaData.append(TWO_HYPHEN).append(BOUNDARY).append(CRLF); // 添加分隔符
                        // content-disposition 每个参数之间要用 分号 分隔。
                        mediaData.append("Content-Disposition: form-data; name=\"" + uploader.getName()
                                + "\"; filename=\"" + uploadFile.getFilename() + "\"; digest="
                                + uploadFile.getDigest() + CRLF);
                        // The content type is guessed from the file name extension only. If the
                        // name is not recognised, application/octet-stream is used.
                        String contentType = URLConnection.guessContentTypeFromName(uploadFile.getFile().getName());
                        mediaData.append("Content-Type:").append(
                                contentType == null ? "application/octet-stream" : contentType)
                                .append("; charset=UTF-8").append(CRLF);
                        mediaData.append("Content-Transfer-Encoding: binary").append(CRLF);
                        mediaData.append(CRLF);
                        out.write(mediaData.toString().getBytes(CharsetUtil.UTF8));
                        out.flush();

                        // 输出文件
                        DataInputStream fs = new DataInputStream(new FileInputStream(uploadFile.getFile()));
                        try {
                            int bytes = 0;
                            byte[] bufferOut = new byte[1024];
                            // The file is copied in 1024-byte chunks, so a large file is never
                            // held in memory.
                            while ((bytes = fs.read(bufferOut)) != -1) {
                                out.write(bufferOut, 0, bytes);
                            }
                            out.flush();
                        } finally {
                            IOUtils.closeQuietly(fs);
                        }
                        // The CRLF ends the file's bytes, so the next "--boundary" line starts on
                        // a line of its own, as multipart requires.
                        out.write(CRLF.getBytes());
                        out.flush();
                    } else {
                        logger.error("待上传的文件不存在：{}",
                                uploadFile.getFile() == null ? null : uploadFile.getFile().getAbsolutePath());
                    }
                }
            }
        }
        out.flush();
        // 写上结尾标识
        byte[] end_data = (TWO_HYPHEN + BOUNDARY + TWO_HYPHEN + CRLF).getBytes();// 定义最后数据分隔线
        out.write(end_data);
        out.flush();
        // Closing the stream completes the request body before the caller asks for the response
        // code.
        IOUtils.closeQuietly(out);
    }

    private static void initUpload02(HttpURLConnection conn, Map<String, Object> params,
            List<Uploader> uploaderList) throws Exception {
        String CRLF = "\r\n"; // Line separator required by multipart/form-data.
        String TWO_HYPHEN = "--";
        String BOUNDARY = "----WebKitFormBoundary" + IdGen.uuid();
        // 1、请求头
        conn.setRequestMethod(Method.upload.getValue()); // 默认(post/get)
        conn.setDoInput(true); // If true, indicates that the application intends to read data from this conn (默认的)
        conn.setDoOutput(true); // If true, indicates that the application intends to write data to this conn
        conn.setUseCaches(false); // 不能使用缓冲
        if (CollectionUtil.isEmpty(uploaderList)) {
            logger.error("待上传的文件不能为空");
            return;
        }
        conn.setRequestProperty("user-agent",
                "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
        conn.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + BOUNDARY);
        conn.setRequestProperty("Content-Length", String.valueOf(BOUNDARY.length()));
        // 2、请求数据
        OutputStream output = conn.getOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
        // 2.1、增加描述内容
        if (MapUtil.isEmpty(params)) {
            params = new HashMap<>();
        }
        params.putIfAbsent("description", "文件上传");
        // 遍历描述内容
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // entry.getValue().toString() throws NullPointerException for a null value.
            writer.append(TWO_HYPHEN).append(BOUNDARY).append(CRLF)
                    .append("Content-Disposition: form-data; name=" + entry.getKey() + "").append(CRLF) // 必须换行
                    .append("Content-Type: text/plain; charset=utf-8").append(CRLF) // ; charset=utf-8 不能少否则写入中文乱码
                    .append(CRLF).append(entry.getValue().toString()).append(CRLF).flush();
        }
        // 2.2、增加二进制文件内容
        for (Uploader uploader : uploaderList) {
            List<UploadFile> files = uploader.getFiles();
            if (CollectionUtil.isNotEmpty(files)) {
                // 遍历处理文件
                for (UploadFile uploadFile : files) {
                    if (uploadFile.getFile() != null && uploadFile.getFile().exists()) {
                        String contentType = URLConnection.guessContentTypeFromName(uploadFile.getFile().getName());
                        writer.append(TWO_HYPHEN).append(BOUNDARY).append(CRLF)
                                .append("Content-Type:").append(
                                        contentType == null ? "application/octet-stream" : contentType).append("; charset=UTF-8").append(CRLF)
                                .append("Content-Transfer-Encoding: binary").append(CRLF).append(CRLF).flush();
                        FileInputStream fileInputStream = new FileInputStream(uploadFile.getFile());
                        try {
                            int bytes = 0;
                            byte[] buffer = new byte[1024];
                            while ((bytes = fileInputStream.read(buffer)) != -1) {
                                output.write(buffer, 0, bytes);
                            }
                            output.flush();
                        } finally {
                            IOUtils.closeQuietly(fileInputStream);
                        }
                    } else {
                        logger.error("待上传的文件不存在：{}", uploadFile.getFile().getAbsolutePath());
                    }
                }
            }
        }
        // The leading CRLF ends the last file's bytes before the closing delimiter.
        writer.append(CRLF).append(TWO_HYPHEN).append(BOUNDARY).append(TWO_HYPHEN).append(CRLF)
                .flush();
        IOUtils.closeQuietly(output);
        IOUtils.closeQuietly(writer);
    }

    /**
     * 获取http请求连接
     *
     * @param url
     * @return
     * @throws Exception
     */
    private static HttpURLConnection getConnectionHttp(URL url) throws Exception {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * 获取https请求连接
     *
     * @param url
     * @return
     * @throws Exception
     */
    private static HttpsURLConnection getConnectionHttps(URL url) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        // A new SSL context is built from the static certificate path and password on every HTTPS
        // request. Changing those fields affects all later calls.
        conn.setSSLSocketFactory(SSLContextFactory.createSSLContext(certFilePath, certFilePassword)
                .getSocketFactory()); // 设置ssl证书
        return conn;
    }

    /**
     * 把map类型的请求数据转换成字符串
     *
     * @param param 请求数据
     * @return 请求数据转成的字符串
     * @throws UnsupportedEncodingException
     */
    public static String toParamStr(Map<String, Object> param) throws UnsupportedEncodingException {
        // Entries are skipped when the value is null, when the value is the string "null", or when
        // the key is "class". Keys and values are URL-encoded as UTF-8, so spaces become "+". For
        // example, {a=1, b="x y", c=null} gives "a=1&b=x+y", in the map's iteration order.
        String reStr = "";

        if (MapUtil.isEmpty(param)) {
            return reStr;
        }

        Set<Map.Entry<String, Object>> entrySet = param.entrySet();
        for (Map.Entry<String, Object> o : entrySet) {
            if (o.getValue() != null && !"null".equals(o.getValue()) && !"class".equals(o.getKey())) {
                String s = URLEncoder.encode(o.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(o.getValue()), "UTF-8");
                reStr += s + "&";
            }
        }
        // This removes the trailing "&" left by the loop. If every entry was skipped, the result
        // is "".
        return StringUtil.isBlank(reStr) ? "" : reStr.substring(0, reStr.length() - 1);
    }

    /**
     * 把表单提交的参数转成map类型
     *
     * @param param 请求数据
     * @return 请求数据转成的map
     * @throws UnsupportedEncodingException
     */
    public static Map<String, String> toParamMap(String param) throws UnsupportedEncodingException {
        Map<String, String> paramMap = new HashMap<>();

        if (StringUtil.isBlank(param)) {
            return paramMap;
        }
        // Each pair is split at its first "=" only, so values may contain "=". A pair without "="
        // maps to "". When a key repeats, the later value wins. Names and values are trimmed and
        // then decoded. For example, "a=1&b=x%3Dy&c" gives {a=1, b=x=y, c=""}.
        String[] paramPairsArr = param.split("&");
        for (String paramPair : paramPairsArr) {
            String[] paramPairArr = paramPair.split("=", 2);
            if (paramPairArr.length == 2) {
                paramMap.put(URLDecoder.decode(paramPairArr[0].trim(), "UTF-8"), URLDecoder.decode(paramPairArr[1].trim(), "UTF-8"));
            } else {
                paramMap.put(URLDecoder.decode(paramPairArr[0].trim(), "UTF-8"), "");
            }
        }
        return paramMap;
    }

    /**
     * 判断指定字符串是否为请求的URL地址
     *
     * @param url
     * @return
     */
    public static Boolean isHttpUrl(String url) {
        boolean flag = false;
        try {
            flag = url.indexOf("://") != -1;
        } catch (Exception e) {
        }
        return flag;
    }
}
