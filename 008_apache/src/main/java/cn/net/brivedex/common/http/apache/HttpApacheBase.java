/*
 * Holds the mutable state that subclasses share while building and sending one Apache HttpClient
 * request: the client and its builder, a cookie store, the request objects, parameters and bodies,
 * and the response and result. Some fields start with fresh objects or defaults (GET, a new
 * config, cookie store and result), so no two instances share these objects; the rest stay null
 * until a subclass assigns them.
 */
package cn.net.brivedex.common.http.apache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * HttpApache基础参数
 */
public abstract class HttpApacheBase {

    /**
     * HttpClientBuilder对象
     */
    protected HttpClientBuilder clientBuilder;

    /**
     * 默认Cookie缓存，通过 setDefaultCookieStore 设置到客户端
     */
    protected CookieStore cookieStore = new BasicCookieStore();

    /**
     * 客户端
     */
    protected HttpClient client;

    /**
     * HttpGet
     */
    protected HttpGet httpGet;

    /**
     * HttpPost
     */
    protected HttpPost httpPost;

    /**
     * 请求参数
     */
    protected List<BasicNameValuePair> paramsList = new ArrayList<>();

    /**
     * Builder for a plain request entity; null until assigned.
     */
    protected EntityBuilder entityBuilder;

    /**
     * Builder for a multipart request entity; null until assigned.
     */
    protected MultipartEntityBuilder multipartEntityBuilder;

    protected HttpResponse response;

    protected boolean isMultipart = false;

    /**
     * Starts as GET, so a request whose method is never set keeps GET.
     */
    protected Method method = Method.GET;

    protected HttpApacheConfig config = new HttpApacheConfig();

    /**
     * 完整的URL地址
     */
    protected String url;

    /**
     * 判断是否https
     */
    protected boolean isHttps = false;

    /**
     * POST请求正文
     */
    protected String body;

    /**
     * 请求结果
     */
    protected HttpApacheResult result = new HttpApacheResult();
}
