/*
 * Issues X.509 v3 certificates signed with SM3withSM2, saves them as Base64 text files, and checks
 * SM2 signatures against such files. The short createCertFile supplies an issuer name from
 * X500NameUtil and a one-year validity window from now, then delegates to the full overload. That
 * overload builds and signs the certificate and hands it to makeCertFile for writing. Verification
 * runs path, then File, then file text, then verifyWithCertBase64, which decodes the certificate
 * and checks a hex signature over the data. Checked failures in every step are rethrown through
 * Exceptions.unchecked.
 */
package cn.net.brivedex.common.cert;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.crypto.gm.Sm2Util;
import cn.net.brivedex.common.util.Exceptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.misc.MiscObjectIdentifiers;
import org.bouncycastle.asn1.misc.NetscapeCertType;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * 国密sm2证书文件工具
 */
public class Sm2CertUtil {

    /**
     * 扩展密钥用法
     * @return
     */
    public static DERSequence extendedKeyUsage() {
        // Entries keep insertion order in the DER sequence, so client authentication is encoded
        // before email protection.
        ASN1EncodableVector vector = new ASN1EncodableVector();

        // 客户端身份验证、电子邮件保护
        vector.add(KeyPurposeId.id_kp_clientAuth);
        vector.add(KeyPurposeId.id_kp_emailProtection);

        return new DERSequence(vector);
    }

    /**
     * 生成证书文件
     *  文件内容为证书的Base64的编码
     * @param certificate
     * @param savePath
     */
    public static void makeCertFile(X509Certificate certificate, Path savePath) {

        try {

            // Removing an existing file first lets Files.createFile succeed, since it throws
            // FileAlreadyExistsException on an existing path; a missing parent directory still
            // makes it fail.
            if (Files.exists(savePath)) {
                Files.deleteIfExists(savePath);
            }

            Files.createFile(savePath);
            System.out.println("savePath: " + savePath.toAbsolutePath().toString());

            // getEncoded returns the DER form, and Base64.encode yields one unbroken Base64 string
            // with no PEM header, which is the format verifyWithCertBase64 decodes.
            final byte[] asn1BinCert = certificate.getEncoded();
            final byte[] base64EncodedCert = Base64.encode(asn1BinCert);

            Files.write(savePath, base64EncodedCert);
        } catch (Exception ex) {
            // A failure after createFile leaves an empty file at savePath.
            throw Exceptions.unchecked(ex);
        }
    }

    /**
     * 创建证书文件
     * @param privateKey 密钥
     * @param publickey 密钥
     * @param subject 使用方信息
     * @param filePath 路径
     * @param fileName 文件名
     */
    public static void createCertFile(PrivateKey privateKey, PublicKey publickey, X500Name subject, String filePath, String fileName) {
        // 签发方信息
        X500Name issuer = X500NameUtil.getIssuerSM2();


        // 有效期限
        Date notBefore = new Date();
        // 365 days in milliseconds is 31,536,000,000, which exceeds int range, so the 365L keeps
        // the product in long arithmetic.
        Date notAfter = new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000);

        createCertFile(privateKey, publickey, issuer, subject, notBefore, notAfter, filePath, fileName);
    }


    /**
     * 创建证书文件
     * @param privateKey 密钥
     * @param publickey 密钥
     * @param issuer 签发方 信息
     * @param subject 使用方 信息
     * @param notBefore 生效时间
     * @param notAfter 失效时间
     * @param filePath 路径
     * @param fileName 文件名
     */
    public static void createCertFile(PrivateKey privateKey, PublicKey publickey, X500Name issuer, X500Name subject, Date notBefore, Date notAfter, String filePath, String fileName) {

        try {

            // The signature algorithm is fixed, so privateKey must be an SM2 key that
            // Sm2Util.provider accepts.
            JcaContentSignerBuilder jcaContentSB = new JcaContentSignerBuilder("SM3withSM2");
            jcaContentSB.setProvider(Sm2Util.provider);
            ContentSigner sigGen = jcaContentSB.build(privateKey);

            // The serial is the current time in milliseconds, so two certificates built within the
            // same millisecond receive the same serial number.
            BigInteger sn = BigInteger.valueOf(System.currentTimeMillis());

            // The certificate carries publickey, but it is signed with privateKey under the issuer
            // name, so subject and issuer keys may differ.
            JcaX509v3CertificateBuilder jcaX509v3Cert = new JcaX509v3CertificateBuilder(issuer,
                    sn, notBefore, notAfter,
                    subject,
                    publickey);


            // 证书用法
            jcaX509v3Cert.addExtension(Extension.keyUsage, false,
                    new X509KeyUsage(X509KeyUsage.digitalSignature | X509KeyUsage.nonRepudiation));
            // 扩展密钥用法
            jcaX509v3Cert.addExtension(Extension.extendedKeyUsage, false, extendedKeyUsage());
            // Netscape证书类型
            jcaX509v3Cert.addExtension(MiscObjectIdentifiers.netscapeCertType, false,
                    new NetscapeCertType(NetscapeCertType.sslClient));

            // build signs the certificate body with sigGen; the converter then turns
            // BouncyCastle's holder into a JCA X509Certificate.
            X509Certificate certificate = new JcaX509CertificateConverter().setProvider(Sm2Util.provider).getCertificate(
                    jcaX509v3Cert.build(sigGen));

            // filePath and fileName are joined into one path, and any file already there is
            // replaced.
            makeCertFile(certificate, Paths.get(filePath, fileName));

        } catch (Exception ex) {
            throw Exceptions.unchecked(ex);
        }
    }

    /**
     * sm2证书文件验签
     * @param sm2CertFilePath
     * @param data
     * @param signValue
     * @return
     */
    public static boolean verifyWithCertFile(String sm2CertFilePath, String data, String signValue) {

        File sm2CertFile = new File(sm2CertFilePath);

        return verifyWithCertFile(sm2CertFile, data, signValue);

    }

    /**
     * sm2证书文件验签
     * @param sm2CertFile
     * @param data
     * @param signValue
     * @return
     */
    public static boolean verifyWithCertFile(File sm2CertFile, String data, String signValue) {

        try {

            byte[] bytes = Files.readAllBytes(sm2CertFile.toPath());

            // The bytes are decoded with the platform default charset before Base64 decoding.
            return verifyWithCertBase64(new String(bytes), data, signValue);

        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }

    }

    /**
     * sm2证书字符串验签
     * @param sm2CertBase64
     * @param data
     * @param signValue
     * @return
     */
    public static boolean verifyWithCertBase64(String sm2CertBase64, String data, String signValue) {

        try {
            // BouncyCastle's factory is created directly and its engine method called, rather than
            // obtained through java.security.cert.CertificateFactory.getInstance.
            CertificateFactory factory = new CertificateFactory();

            // 获取证书
            X509Certificate certificate = (X509Certificate) factory.engineGenerateCertificate(new ByteArrayInputStream(Base64.decode(sm2CertBase64)));
            // 获取当前证书使用的 签名算法
            Signature signature = Signature.getInstance(certificate.getSigAlgName(), Sm2Util.provider);
            // 传入证书,初始化 jce
            signature.initVerify(certificate);
            // 传入参数
            signature.update(data.getBytes(CharsetUtil.DEFAULT));

            // 验签
            return signature.verify(CodecUtil.decodeHex(signValue));

        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }

    }
}
