/*
 * Builds a TLS SSLContext whose trust managers come from the JVM default trust store when no
 * certificate path is given. Otherwise they come from the given file: a .jks key store opened with
 * the password, or any other file read as one X.509 certificate placed in an in-memory key store.
 */
package cn.net.brivedex.common.http;

import cn.net.brivedex.common.util.StringUtil;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextFactory {

    public static SSLContext createSSLContext(String certFilePath, String password)
            throws Exception {
        TrustManager[] trustManagers = null;
        // Passing null trust managers to init makes the context use the default trust store.
        if (StringUtil.isBlank(certFilePath)) {
            trustManagers = null;//使用默认信任库
        } else {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream inputStream = new FileInputStream(certFilePath);
            // load jks or certificate.
            if (certFilePath.endsWith(".jks")) {
                keyStore.load(inputStream, password.toCharArray());
                inputStream.close();
            } else {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
                // load(null, null) creates an empty key store, which setCertificateEntry requires.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("myCert", cert);
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered.
        sslContext.init(null, trustManagers, null);
        return sslContext;
    }
}
