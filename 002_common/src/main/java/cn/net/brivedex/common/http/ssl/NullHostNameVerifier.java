/*
 * Checks host names by handing each call to the JVM's default HttpsURLConnection verifier, which
 * is read once when the class loads.
 */
package cn.net.brivedex.common.http.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * @Description 空的 HostName 验证器
 */
public class NullHostNameVerifier implements HostnameVerifier {
    /**
     * Captured at class load, so a default verifier installed later is not picked up by this
     * class.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
