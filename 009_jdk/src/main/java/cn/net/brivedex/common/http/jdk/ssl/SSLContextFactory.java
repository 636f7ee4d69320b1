/*
 * Builds a TLS SSLContext that checks servers against either the JVM's default trust store, when
 * no path is given, or one file. That file is either a JKS keystore opened with the password or,
 * for any other file name, a single X.509 certificate placed in an empty in-memory keystore.
 */
package cn.net.brivedex.common.http.jdk.ssl;

import cn.net.brivedex.common.util.StringUtil;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * 生成HTTPS上下文
 * 
 */
public class SSLContextFactory {

	/**
	 * 创建SSL上下文
	 * 
	 * @param certFilePath 证书文件地址
	 * @param password 证书密码（若有）
	 * @return SSL上下文
	 * @throws Exception 错误
	 */
	public static SSLContext createSSLContext(String certFilePath, String password) throws Exception {
		TrustManager[] trustManagers = null;
		// A blank path leaves the trust managers null, so the provider's default trust managers
		// are used.
		if (StringUtil.isBlank(certFilePath)) {
			trustManagers = null; // 使用默认信任库
		} else {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType()); // 创建密钥存储器
            FileInputStream inputStream = new FileInputStream(certFilePath);
			// The format is chosen only by a case-sensitive ".jks" suffix, and on this branch the
			// password must be non-null.
			if (certFilePath.endsWith(".jks")) {
	            keyStore.load(inputStream, password.toCharArray());
	            inputStream.close();
			} else {
	            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
	            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);  // 创建证书对象
	            inputStream.close();
	            // Loading with null initialises an empty keystore, which must happen before
	            // setCertificateEntry can be called.
	            keyStore.load(null, null); // 加载密钥存储器
	            keyStore.setCertificateEntry("myCert", cert); // 设置受信任的证书
			}
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509"); // 创建信任可靠存储器
			trustManagerFactory.init(keyStore); // 加载信任可靠存储器
			trustManagers = trustManagerFactory.getTrustManagers();
		}
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null key managers and random source select the provider defaults.
		sslContext.init(null, trustManagers, null);
		return sslContext;
	}
}
