/*
 * X509TrustManager whose client and server checks have empty bodies, so they never throw
 * CertificateException and no certificate chain is rejected.
 */
package cn.net.brivedex.common.http.jdk.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * HTTPS证书信任管理器（信任所有证书）
 * 
 */
public class MyTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	/**
	 * Reports no accepted issuer certificates.
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
