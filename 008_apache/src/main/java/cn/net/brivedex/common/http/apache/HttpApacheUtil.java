/*
 * Builds and sends one GET or POST with Apache HttpClient through a fluent chain: get or post
 * creates a fresh client and request object, then header, form, body and the timeout setters add
 * to it, and execute sends it and returns the HttpApacheResult. The method chosen at creation
 * decides which request object headers go to and how parameters are encoded at send time. The
 * client is handed to the result so that reading the body closes it; if sending fails, execute
 * closes it itself. Each instance is built for a single request.
 */
package cn.net.brivedex.common.http.apache;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工具类
 */
public class HttpApacheUtil extends HttpApacheBase {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 自定义构建器
     *
     * @param url 请求地址
     * @return
     */
    private static HttpApacheUtil custom(String url) {
        // Every instance gets its own builder, and so its own client, cookie handling and
        // connections.
        HttpApacheUtil http = new HttpApacheUtil();
        http.clientBuilder = HttpClients.custom();
        return http;
    }

    /**
     * 构建HttpClient。https协议使用默认证书验证
     *
     * @param url         请求地址
     * @param cookieStore Cookie缓存
     * @return
     */
    private static HttpApacheUtil create(String url, CookieStore cookieStore) {
        try {
            HttpApacheUtil http = custom(url);
            // With no cookie store given, the inherited one is used, so cookies are kept only
            // within this instance.
            cookieStore = (cookieStore == null) ? http.cookieStore : cookieStore;
            // A malformed URL throws here and is rethrown wrapped in a RuntimeException.
            URL urlTmp = new URL(url);
            String protocol = urlTmp.getProtocol();

            http.isHttps = "https".equalsIgnoreCase(protocol);
            if (http.isHttps) {
                // 创建默认证书验证的SSL
                SSLContext sslContext = SSLContexts.createDefault();
                // The default SSL context uses the JVM's standard trust store, so server
                // certificates are validated normally.
                SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext);
                http.client = http.clientBuilder.setDefaultCookieStore(cookieStore).setSSLSocketFactory(sslSocketFactory).build();
            } else {
                // http协议
                http.client = http.clientBuilder.setDefaultCookieStore(cookieStore).build();
            }
            return http;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * GET请求
     *
     * @param url
     * @return
     */
    public static HttpApacheUtil get(String url) {
        return get(url, null);
    }

    /**
     * GET请求
     *
     * @param url
     * @param cookieStore cookie缓存
     * @return
     */
    public static HttpApacheUtil get(String url, CookieStore cookieStore) {
        HttpApacheUtil http = create(url, cookieStore);
        // The method must be set before header is called, since header picks httpGet or httpPost
        // from it.
        http.method = Method.GET;
        http.url = url;
        http.httpGet = new HttpGet(url);
        return http;
    }

    /**
     * POST请求
     *
     * @param url
     * @return
     */
    public static HttpApacheUtil post(String url) {
        return post(url, null);
    }

    /**
     * POST请求
     *
     * @param url
     * @param cookieStore cookie缓存
     * @return
     */
    public static HttpApacheUtil post(String url, CookieStore cookieStore) {
        HttpApacheUtil http = create(url, cookieStore);
        http.method = Method.POST;
        http.url = url;
        http.httpPost = new HttpPost(url);
        // These builders are created only for POST, so file uploads through form need an instance
        // from post.
        http.entityBuilder = EntityBuilder.create();
        // RFC6532 mode allows UTF-8 in part headers such as non-ASCII file names.
        http.multipartEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532);
        return http;
    }

    public HttpApacheResult execute() {
        return execute(false);
    }

    /**
     * 请求
     *
     * @param download 是否将响应保存为临时文件
     * @return
     */
    public HttpApacheResult execute(boolean download) {
        try {
            switch (method) {
                case GET:
                    // The timeout config is turned into a RequestConfig at send time, so setters
                    // called any time before execute take effect.
                    RequestConfig requestConfig = HttpApacheConfig.build(this.config);
                    this.httpGet.setConfig(requestConfig);
                    if (!paramsList.isEmpty()) {
                        String s = EntityUtils.toString(new UrlEncodedFormEntity(paramsList, Consts.UTF_8));
                        if (url.contains("?")) {
                            this.url = this.url + "&" + s;
                        } else {
                            this.url = this.url + "?" + s;
                        }
                        logger.debug("Get Url = {}", this.url);
                        httpGet.setURI(URI.create(this.url));
                    }
                    this.response = client.execute(this.httpGet);
                    break;
                case POST:
                    requestConfig = HttpApacheConfig.build(this.config);
                    this.httpPost.setConfig(requestConfig);
                    // Entities are set in order and each setEntity replaces the previous one, so
                    // multipart wins over form params, and form params win over the JSON body.
                    if (Objects.nonNull(this.body)) {
                        this.httpPost.setEntity(new StringEntity(this.body, ContentType.APPLICATION_JSON.withCharset(Consts.UTF_8)));
                    }
                    if (!paramsList.isEmpty()) {
                        // Once a file has been added, plain params become text parts of the
                        // multipart body instead of a URL-encoded form.
                        if (this.isMultipart) {
                            for (BasicNameValuePair pair : paramsList) {
                                this.multipartEntityBuilder.addTextBody(pair.getName(), pair.getValue(), ContentType.TEXT_PLAIN.withCharset(Consts.UTF_8));
                            }
                        } else {
                            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(paramsList, Consts.UTF_8);
                            this.httpPost.setEntity(urlEncodedFormEntity);
                        }
                    }
                    // Built last so the multipart entity holds both the files and any text parts
                    // added above.
                    if (this.isMultipart) {
                        HttpEntity entity = this.multipartEntityBuilder.build();
                        this.httpPost.setEntity(entity);
                    }
                    this.response = client.execute(this.httpPost);
                    break;
                default:
                    logger.error("未知的请求方式");
            }
            // The client is not closed here because the response entity must stay readable; the
            // result closes it when body is read.
            this.result.setDownload(download);
            this.result.setResponse(this.response);
            this.result.setClient(this.client);
            return this.result;
        } catch (Exception e) {
            // Any failure, including a malformed URI or an I/O error, is turned into a 500 result
            // with a message rather than thrown.
            this.result.setStatusCode(500);
            this.result.setMessage("HTTP接口调用异常：" + e.getMessage());
            logger.error(this.result.getMessage(), e);
            // The client is closed here since the caller gets no response to read.
            HttpClientUtils.closeQuietly(this.client);
            return this.result;
        }
    }

    /**
     * 添加header
     *
     * @param header Map类型
     * @return
     */
    public HttpApacheUtil header(Map<String, String> header) {
        // A null or empty map leaves the request unchanged.
        if (header == null || header.isEmpty()) {
            return this;
        }

        for (Map.Entry<String, String> entry : header.entrySet()) {
            header(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * 添加header
     *
     * @param name  header名称
     * @param value header值
     * @return
     */
    public HttpApacheUtil header(String name, Object value) {
        switch (method) {
            case GET:
                // addHeader appends rather than replaces, so the same name added twice is sent
                // twice; a null value is sent as the text "null".
                this.httpGet.addHeader(name, String.valueOf(value));
                break;
            case POST:
                this.httpPost.addHeader(name, String.valueOf(value));
                break;
            default:
                logger.error("未知的请求方式");
        }
        return this;
    }

    /**
     * 添加参数
     *
     * @param name  参数名称
     * @param value 参数值
     * @return
     */
    public HttpApacheUtil form(String name, Object value) {
        // Duplicate names are kept as separate pairs, and a null value becomes the text "null".
        BasicNameValuePair pair = new BasicNameValuePair(name, String.valueOf(value));
        this.paramsList.add(pair);
        return this;
    }

    /**
     * 以form-data形式上传文件
     *
     * @param name 文件对应的参数名
     * @param file 文件对象
     * @return
     */
    public HttpApacheUtil form(String name, File file) {
        // The file's own name is used as the uploaded filename.
        return form(name, file, file.getName());
    }

    /**
     * 以form-data形式上传文件
     *
     * @param name     文件对应的参数名
     * @param file     文件对象
     * @param filename 文件名
     * @return
     */
    public HttpApacheUtil form(String name, File file, String filename) {
        // Setting this flag switches every param added through form(name, value) into the
        // multipart body at execute.
        this.isMultipart = true;
        this.multipartEntityBuilder.addBinaryBody(name, file, ContentType.MULTIPART_FORM_DATA, filename);
        return this;
    }

    /**
     * POST请求正文
     *
     * @param body
     * @return
     */
    public HttpApacheUtil body(String body) {
        // Read only on POST, where it is sent as UTF-8 JSON unless form params or files replace
        // it.
        this.body = body;
        return this;
    }

    public HttpApacheUtil socketTimeout(int timeout) {
        // Only stored in the config here; it reaches the request when execute builds the
        // RequestConfig.
        config.setSocketTimeout(timeout);
        return this;
    }

    public HttpApacheUtil connectTimeout(int timeout) {
        config.setConnectTimeout(timeout);
        return this;
    }
}
