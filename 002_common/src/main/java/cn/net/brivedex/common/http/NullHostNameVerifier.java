/*
 * Accepts every hostname for every TLS session, so verify never rejects a connection.
 */
package cn.net.brivedex.common.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
