/*
 * Holds the socket and connect timeouts in milliseconds and turns them into an Apache HttpClient
 * RequestConfig.
 */
package cn.net.brivedex.common.http.apache;

import org.apache.http.client.config.RequestConfig;

/**
 * HttpApache请求配置
 */
public class HttpApacheConfig {

    /**
     * 读取超时时间（毫秒），-1 为不限
     */
    private int socketTimeout = -1;

    /**
     * 连接超时时间（毫秒），-1 为不限
     */
    private int connectTimeout = -1;

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 生成请求配置
     *
     * @param config 配置
     * @return RequestConfig
     */
    public static RequestConfig build(HttpApacheConfig config) {
        // Only the two timeouts are copied, and every other RequestConfig setting keeps the
        // builder's default; a null config throws NullPointerException at the first getter.
        return RequestConfig.custom()
                .setSocketTimeout(config.getSocketTimeout())
                .setConnectTimeout(config.getConnectTimeout())
                .build();
    }
}
