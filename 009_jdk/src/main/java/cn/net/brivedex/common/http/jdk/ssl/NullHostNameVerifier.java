/*
 * Host-name verifier that accepts every hostname for every session by always returning true.
 */
package cn.net.brivedex.common.http.jdk.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * HTTPS空域名验证
 * 
 */
public class NullHostNameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
