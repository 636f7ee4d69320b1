/*
 * Builds SM2 X.509 certificates signed with SM3withSM2, stores them as Base64 text files, and
 * verifies SM2 signatures against such certificates. createCertFile assembles the certificate from
 * the issuer's private key, the subject's public key and distinguished names from X500NameUtil. It
 * then hands the certificate to makeCertFile, which writes the Base64 of the DER encoding with no
 * PEM header lines. verifyWithCertFile reads that text back and verifyWithCertBase64 decodes it,
 * so files written here can go straight into verification. Checked exceptions are rethrown through
 * Exceptions.unchecked.
 */
package cn.net.brivedex.common.cert;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.security.gm.Sm2Util;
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

public class Sm2CertUtil {

	/**
	 * Encodes the extended key usage value as a DER sequence of two purposes, client
	 * authentication then e-mail protection; createCertFile attaches it as a non-critical
	 * extension.
	 */
	public static DERSequence extendedKeyUsage() {
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(KeyPurposeId.id_kp_clientAuth);
		vec.add(KeyPurposeId.id_kp_emailProtection);
		return new DERSequence(vec);
	}

	/**
	 * Replaces whatever is at savePath and prints the absolute path to standard output before
	 * writing.
	 */
	public static void makeCertFile(X509Certificate x509Certificate
									, Path savePath) {
		try{
			// An existing file is removed first because Files.createFile fails when the path
			// already exists; the parent directory must already exist.
			if(Files.exists(savePath)){
				Files.deleteIfExists(savePath);
			}
			Files.createFile(savePath);
			System.out.println("savePath: " + savePath.toAbsolutePath().toString());
			byte[] asn1BinCert = x509Certificate.getEncoded();
			// The file holds bare Base64 of the DER bytes, which is the format
			// verifyWithCertBase64 expects to read back.
			byte[] base64EncodedCert = Base64.encode(asn1BinCert);
			Files.write(savePath, base64EncodedCert);
		}catch(Exception e){
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * Uses the fixed SM2 issuer name and a validity window that starts at the moment of the call.
	 */
	public static void createCertFile(PrivateKey privateKey, PublicKey publickey,
										 X500Name subject, String filePath, String fileName) {
		X500Name issuer = X500NameUtil.getIssuerSM2();
		// notAfter below is 365 days later: 365L * 24 * 60 * 60 * 1000 = 31,536,000,000 ms, and
		// the L suffix keeps the product in long because it is larger than Integer.MAX_VALUE.
		Date notBefore = new Date();
		// validity of one year
		Date notAfter = new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000);
		createCertFile(privateKey, publickey, issuer, subject, notBefore, notAfter
				, filePath, fileName);
	}
	
	/**
	 * 
	 * @param privateKey issuer's private Key
	 * @param publickey subject's public Key
	 */
	public static void createCertFile(PrivateKey privateKey, PublicKey publickey,
									  X500Name issuer, X500Name subject, Date notBefore
			, Date notAfter, String filePath, String fileName) {
		// The signer pairs the issuer's private key with SM3withSM2 through Sm2Util.provider, so
		// privateKey must be a key that provider can sign with under that algorithm.
		try{
			// 准备用于签名的实例
			JcaContentSignerBuilder jcaContentSB = new JcaContentSignerBuilder("SM3withSM2");
			jcaContentSB.setProvider(Sm2Util.provider);
			ContentSigner sigGen = jcaContentSB.build(privateKey);

			// 申明证书序列号
			BigInteger sn = BigInteger.valueOf(System.currentTimeMillis());

			// 常用扩展
			JcaX509v3CertificateBuilder jcaX509v3Cert = new JcaX509v3CertificateBuilder(issuer, sn,
					notBefore, notAfter,
					subject, publickey);
			
			// Two key usage bits, digital signature and non-repudiation, are OR'd into one mask;
			// like the other extensions it is marked non-critical.
			jcaX509v3Cert.addExtension(Extension.keyUsage, false, new X509KeyUsage(X509KeyUsage.digitalSignature | X509KeyUsage.nonRepudiation));
			
			jcaX509v3Cert.addExtension(Extension.extendedKeyUsage, false, extendedKeyUsage());

			// 证书相关的哪一种（登陆、服务器、邮箱、导入）
			jcaX509v3Cert.addExtension(MiscObjectIdentifiers.netscapeCertType, false, new NetscapeCertType(NetscapeCertType.sslClient));

			// 开始签名(进行数字签名后，返回证书)
			X509Certificate certificate = new JcaX509CertificateConverter().setProvider(Sm2Util.provider).getCertificate(jcaX509v3Cert.build(sigGen));
			// The certificate lands at filePath/fileName and replaces any file already there.
			makeCertFile(certificate, Paths.get(filePath, fileName));
		}catch(Exception e){
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * Wraps the path in a File and delegates; the file is expected to hold what makeCertFile
	 * writes.
	 */
	public static boolean verifyWithCertFile(String sm2CertFilePath, String data, String signValue){
		File sm2CertFile = new File(sm2CertFilePath);
		return verifyWithCertFile(sm2CertFile, data, signValue);
	}
	public static boolean verifyWithCertFile(File sm2CertFile, String data, String signValue){
		try {
			// The bytes become a String in the platform default charset, which reads the ASCII
			// Base64 text as written.
			byte[] bytes = Files.readAllBytes(sm2CertFile.toPath());
			return verifyWithCertBase64(new String(bytes), data, signValue);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}

	}

	/**
	 * 使用证书验证签名
	 *
	 * @param sm2CertBase64 签名证书base64编码
	 * @param data          原数据
	 * @param signValue     签名值
	 * @return 验签结果
	 */
	public static boolean verifyWithCertBase64(String sm2CertBase64, String data, String signValue) {
		try {
			CertificateFactory factory = new CertificateFactory();
			// Decodes the Base64 to DER and parses it with BouncyCastle's certificate factory
			// engine, called directly.
			X509Certificate certificate = (X509Certificate) factory.engineGenerateCertificate(new ByteArrayInputStream(Base64.decode(sm2CertBase64)));

			// The algorithm comes from the certificate's own signature algorithm name, which is
			// SM3withSM2 for certificates made here, so signValue must have been made with that
			// same algorithm.
			Signature signature = Signature.getInstance(certificate.getSigAlgName(), Sm2Util.provider);
			signature.initVerify(certificate);
			signature.update(data.getBytes(CharsetUtil.DEFAULT));
			// signValue is decoded by CodecUtil.decodeHex; a mismatch returns false, while a
			// malformed certificate or encoding surfaces as an exception.
			return signature.verify(CodecUtil.decodeHex(signValue));
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

}
