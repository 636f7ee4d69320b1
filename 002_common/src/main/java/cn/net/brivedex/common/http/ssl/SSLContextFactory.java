/*
 * Builds a TLS SSLContext whose trust managers come either from the JVM defaults, when the path is
 * blank, or from one file. A .jks file is loaded as a keystore with the given password; any other
 * file is read as a single X.509 certificate into an empty in-memory store. No key managers or
 * random source are passed, so only server trust is configured.
 */
package cn.net.brivedex.common.http.ssl;

import cn.net.brivedex.common.util.StringUtil;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextFactory {
    public static SSLContext createSSLContext(String certFilePath, String password) throws Exception {
        TrustManager[] trustManagers = null;

        if (StringUtil.isBlank(certFilePath)) {
            trustManagers = null;//使用默认信任库
        }else{
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

            //配置证书
            FileInputStream fis = new FileInputStream(certFilePath);
            // Only the case-sensitive .jks suffix picks keystore loading; e.g. server.crt or
            // ca.pem goes to the certificate branch instead.
            if (certFilePath.endsWith(".jks")) {
                trustStore.load(fis, password.toCharArray());
                fis.close();
            } else {
                // 创建 证书 工厂
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

                // 生成 证书
                X509Certificate cert;
                try {
                    cert = (X509Certificate) certificateFactory.generateCertificate(fis);
                } finally {
                    fis.close();
                }

                // load(null, null) initialises an empty store; without it setCertificateEntry
                // throws KeyStoreException.
                trustStore.load(null, null);//初始化信任库

                //设置证书项
                trustStore.setCertificateEntry("myCert", cert);
            }

            //声明 信任库管理工厂
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
            trustManagerFactory.init(trustStore);

            //获取 信任库管理
            trustManagers = trustManagerFactory.getTrustManagers();

        }

        //设置SSL证书
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With null trust managers, init falls back to the default trust source, which is how the
        // blank-path case works.
        sslContext.init(null, trustManagers, null);

        return sslContext;
    }
}
