/*
 * Static helpers wrap BouncyCastle's SM2 support for key generation, key loading, public-key
 * encryption and signing. Key pairs are carried as Base64 text of their standard encodings: X.509
 * for the public key and PKCS#8 for the private key. They can be kept in memory or in files, and
 * the loaders parse that same text back into JCA keys, so the write and read paths must stay in
 * step. Encryption and decryption use the low-level SM2Engine with key parameters taken from
 * BouncyCastle key objects, and carry data as Base64. Signing uses the JCA Signature API with hex
 * output, and the static block registers the provider before any method runs.
 */
package cn.net.brivedex.common.security.gm;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.security.pojo.KeyPairBase64;
import cn.net.brivedex.common.security.pojo.KeyPairFiles;
import cn.net.brivedex.common.util.Exceptions;
import cn.net.brivedex.common.util.FileUtil;
import cn.net.brivedex.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;

public class Sm2Util {

	public static final String KEY_ALGORITHM = "EC";
	/**
	 * One provider instance is shared by key generation and key parsing. Registering it in the
	 * static block also makes the name "BC" resolvable, which signWithSm3 and verifyWithSm3 rely
	 * on.
	 */
	public static final Provider provider;
	/**
	 * Algorithm name that getSignatureForSm3 and verifySignatureForSm3 pass to
	 * Signature.getInstance.
	 */
	public static final String SM3_WITH_SM2 = "SM3withSm2";

	static {
		provider = new BouncyCastleProvider();
		Security.addProvider(provider);
	}

	/**
	 * 获取密钥对
	 *
	 * @return 密钥对
	 */
	public static KeyPair getKeyPair() {
		try {
			// 获取椭圆曲线参数
			SecureRandom secureRandom = new SecureRandom();
			// Requests the named SM2 curve, so the "EC" generator yields BouncyCastle EC keys on
			// that curve, which is the key type encrypt and decrypt convert.
			ECGenParameterSpec sm2Spec = new ECGenParameterSpec("sm2p256v1");
			//获取一个椭圆曲线类型的密钥对生成器
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM, provider);
			//使用SM2参数初始化生成器
			kpg.initialize(sm2Spec);
			kpg.initialize(sm2Spec, secureRandom);

			//获取密钥对
			return kpg.generateKeyPair();
		} catch (Exception e) {
			// Any checked failure, such as an unknown curve or algorithm name, leaves as an
			// unchecked exception, so callers need no try block.
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * Each call generates a fresh, unrelated pair and returns both keys as Base64 of their encoded
	 * forms.
	 */
	public static KeyPairBase64 getKeyPairBase64() {
		KeyPair keyPair = getKeyPair();

		// For these keys getEncoded gives PKCS#8 for the private key and X.509
		// SubjectPublicKeyInfo for the public key, the same formats that getPrivateKeyByBase64 and
		// getPublicKeyByBase64 parse.
		byte[] privateEncoded = keyPair.getPrivate().getEncoded();
		byte[] publicEncoded = keyPair.getPublic().getEncoded();

		String privateEncodedBase64 = CodecUtil.encodeBase64(privateEncoded);
		String publicEncodedBase64 = CodecUtil.encodeBase64(publicEncoded);

		// The constructor takes the public key first, then the private key.
		return new KeyPairBase64(publicEncodedBase64, privateEncodedBase64);
	}


	/**
	 * Generates a new pair, writes each Base64 key as text in the default charset, and returns the
	 * KeyPairFiles built from the two paths. The default-charset file loaders read the keys back.
	 */
	public static KeyPairFiles getKeyPairFiles(String pubFilePath, String priFilePath) {
		try {
			KeyPairBase64 keyPairBase64 = getKeyPairBase64();

			KeyPairFiles keyPairFiles = new KeyPairFiles(pubFilePath, priFilePath);

			// The public key is written first. If the second write fails, the public file can be
			// left on disk without its private partner.
			FileUtil.writeStringToFile(keyPairFiles.getPublicKey(), keyPairBase64.getPublicKey(), CharsetUtil.DEFAULT);
			FileUtil.writeStringToFile(keyPairFiles.getPrivateKey(), keyPairBase64.getPrivateKey(), CharsetUtil.DEFAULT);

			return keyPairFiles;
		} catch (IOException e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * Decodes the Base64 text and parses it as an X.509 public key with the shared provider. Any
	 * exception from decoding or parsing comes out unchecked.
	 */
	public static PublicKey getPublicKeyByBase64(String publicKeyBase64) {
		try {
			//获取密钥工厂
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, provider);
			//公钥Base64解码获得原始的公钥字节数组
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(CodecUtil.decodeBase64(publicKeyBase64));
			return keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * Private-key counterpart: the Base64 text is decoded to PKCS#8 bytes, with the same exception
	 * handling.
	 */
	public static PrivateKey getPrivateKeyByBase64(String privateKeyBase64) {
		try {
			//获取密钥工厂
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, provider);
			//获取私钥并将其Base64解码
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(CodecUtil.decodeBase64(privateKeyBase64));
			return keyFactory.generatePrivate(keySpec);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 通过私钥文件获取私钥对象，使用默认编码 {@link CharsetUtil#DEFAULT}
	 *
	 * @param priFilePath 文件路径
	 * @return 私钥对象 {@link PrivateKey}
	 */
	public static PrivateKey getPrivateKeyByFilePath(String priFilePath) {
		return getPrivateKeyByFilePath(priFilePath, CharsetUtil.DEFAULT);
	}

	/**
	 * 通过私钥文件获取私钥对象，使用指定编码
	 *
	 * @param priFilePath 文件路径
	 * @param encoding    文件编码
	 * @return 私钥对象 {@link PrivateKey}
	 */
	public static PrivateKey getPrivateKeyByFilePath(String priFilePath, Charset encoding) {
		return getPrivateKeyByFile(FileUtil.getFile(priFilePath), encoding);
	}

	/**
	 * 通过私钥文件获取私钥对象，使用默认编码 {@link CharsetUtil#DEFAULT}
	 *
	 * @param priFile 私钥文件
	 * @return 私钥对象 {@link PrivateKey}
	 */
	public static PrivateKey getPrivateKeyByFile(File priFile) {
		return getPrivateKeyByFile(priFile, CharsetUtil.DEFAULT);
	}

	/**
	 * 通过私钥文件获取私钥对象，使用指定编码
	 *
	 * @param priFile  私钥文件
	 * @param encoding 文件编码
	 * @return 私钥对象 {@link PrivateKey}
	 */
	public static PrivateKey getPrivateKeyByFile(File priFile, Charset encoding) {
		try {
			// The whole file is read as one string and handed on as Base64, so its content is
			// expected to be the key text as getKeyPairFiles writes it.
			final String privateKeyBase64 = FileUtil.readFileToString(priFile, encoding);
			return getPrivateKeyByBase64(privateKeyBase64);
		} catch (final Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 通过公钥文件获取公钥对象，使用默认编码 {@link CharsetUtil#DEFAULT}
	 *
	 * @param pubFilePath 文件路径
	 * @return 公钥对象 {@link PublicKey}
	 */
	public static PublicKey getPublicKeyByFilePath(String pubFilePath) {
		return getPublicKeyByFilePath(pubFilePath, CharsetUtil.DEFAULT);
	}

	/**
	 * 通过公钥文件获取公钥对象，使用指定编码
	 *
	 * @param pubFilePath 文件路径
	 * @param encoding    文件编码
	 * @return 公钥对象 {@link PublicKey}
	 */
	public static PublicKey getPublicKeyByFilePath(String pubFilePath, Charset encoding) {
		return getPublicKeyByFile(FileUtil.getFile(pubFilePath), encoding);
	}

	/**
	 * 通过公钥文件获取公钥对象，使用默认编码 {@link CharsetUtil#DEFAULT}
	 *
	 * @param pubFile 公钥文件
	 * @return 公钥对象 {@link PublicKey}
	 */
	public static PublicKey getPublicKeyByFile(File pubFile) {
		return getPublicKeyByFile(pubFile, CharsetUtil.DEFAULT);
	}

	/**
	 * 通过公钥文件获取公钥对象，使用指定编码
	 *
	 * @param pubFile  公钥文件
	 * @param encoding 文件编码
	 * @return 公钥对象 {@link PublicKey}
	 */
	public static PublicKey getPublicKeyByFile(File pubFile, Charset encoding) {
		try {
			// Same read-then-parse path as the private-key loader, but the text is parsed as an
			// X.509 public key.
			final String publicKeyBase64 = FileUtil.readFileToString(pubFile, encoding);
			return getPublicKeyByBase64(publicKeyBase64);
		} catch (final Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	// encrypt

	public static String encrypt(String data, String publicKeyBase64) {
		return encrypt(data, publicKeyBase64, CharsetUtil.DEFAULT);
	}

	/**
	 * The key text is parsed again on every call before delegating to the PublicKey overload.
	 */
	public static String encrypt(String data, String publicKeyBase64, Charset charset) {
		PublicKey publicKey = getPublicKeyByBase64(publicKeyBase64);
		return encrypt(data, publicKey, charset);
	}

	public static String encrypt(String data, PublicKey publicKey) {
		return encrypt(data, publicKey, CharsetUtil.DEFAULT);
	}

	/**
	 * Encrypts the charset bytes of the text and returns Base64. SM2 output is a curve point, a
	 * 32-byte SM3 hash and the encrypted data, so a 10-byte message with the uncompressed 65-byte
	 * point becomes 107 bytes.
	 */
	public static String encrypt(String data, PublicKey publicKey, Charset charset) {
		try {
			SM2Engine sm2Engine = new SM2Engine();
			// prepare public key parameters
			ECPublicKeyParameters publicKeyParameters = null;
			// Only a BouncyCastle EC public key is converted. Its curve, base point and order form
			// the domain parameters, and its point Q becomes the engine's key.
			if (publicKey instanceof BCECPublicKey) {
				BCECPublicKey sm2PubK = (BCECPublicKey) publicKey;
				ECParameterSpec spec = sm2PubK.getParameters();
				ECDomainParameters domainParameters = new ECDomainParameters(spec.getCurve(), spec.getG(), spec.getN());
				publicKeyParameters = new ECPublicKeyParameters(sm2PubK.getQ(), domainParameters);
			}
			// init the engine
			sm2Engine.init(true, new ParametersWithRandom(publicKeyParameters, new SecureRandom()));
			byte[] dataBytes = data.getBytes(charset);
			byte[] encryptBytes = sm2Engine.processBlock(dataBytes, 0, dataBytes.length);
			return CodecUtil.encodeBase64(encryptBytes);
		} catch (InvalidCipherTextException e) {
			throw Exceptions.unchecked(e);
		}
	}

	// decrypt

	public static String decrypt(String cipherText, String privateKeyBase64) {
		return decrypt(cipherText, privateKeyBase64, CharsetUtil.DEFAULT);
	}

	public static String decrypt(String cipherText, String privateKeyBase64, Charset charset) {
		PrivateKey privateKey = getPrivateKeyByBase64(privateKeyBase64);
		return decrypt(cipherText, privateKey, charset);
	}

	public static String decrypt(String cipherText, PrivateKey privateKey) {
		return decrypt(cipherText, privateKey, CharsetUtil.DEFAULT);
	}

	/**
	 * Reverses encrypt: decodes the Base64, runs the engine in decryption mode and turns the
	 * plaintext bytes back into text with the given charset. That charset must match the one used
	 * to encrypt.
	 */
	public static String decrypt(String cipherText, PrivateKey privateKey, Charset charset) {
		try {
			SM2Engine sm2Engine = new SM2Engine();
			// prepare private key parameters
			ECPrivateKeyParameters privateKeyParameters = null;
			// As in encrypt, only a BouncyCastle EC private key is converted, pairing its scalar D
			// with domain parameters from its own curve.
			if (privateKey instanceof BCECPrivateKey) {
				BCECPrivateKey sm2PriK = (BCECPrivateKey) privateKey;
				ECParameterSpec spec = sm2PriK.getParameters();
				ECDomainParameters domainParameters = new ECDomainParameters(spec.getCurve(), spec.getG(), spec.getN());
				privateKeyParameters = new ECPrivateKeyParameters(sm2PriK.getD(), domainParameters);
			}
			// init the engine
			sm2Engine.init(false, privateKeyParameters);
			byte[] ciphertextBytes = CodecUtil.decodeBase64(cipherText);
			byte[] decryptBytes = sm2Engine.processBlock(ciphertextBytes, 0, ciphertextBytes.length);
			return StringUtil.toEncodedString(decryptBytes, charset);
		} catch (InvalidCipherTextException e) {
			throw Exceptions.unchecked(e);
		}
	}

	// sign & verify by sm3

	public static String getSignatureForSm3(String privateKeyBase64, String data) {
		PrivateKey privateKey = getPrivateKeyByBase64(privateKeyBase64);
		return getSignature(SM3_WITH_SM2, privateKey, data);
	}

	public static String getSignatureForSm3(PrivateKey privateKey, String data) {
		return getSignature(SM3_WITH_SM2, privateKey, data);
	}

	/**
	 * Signs the default-charset bytes of the text with the named algorithm and returns hex. The
	 * provider instance is passed in directly rather than looked up by name. SM2 signing is
	 * randomized, so two signatures of the same text differ, yet both verify.
	 */
	public static String getSignature(String algorithm, PrivateKey privateKey, String data) {
		try {
			Signature signature = Signature.getInstance(algorithm, new BouncyCastleProvider());
			signature.initSign(privateKey);
			signature.update(data.getBytes(CharsetUtil.DEFAULT));
			byte[] signatureValue = signature.sign();
			return CodecUtil.encodeHex(signatureValue);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	public static boolean verifySignatureForSm3(String publicKeyBase64, String data, String signatureData) {
		PublicKey publicKey = getPublicKeyByBase64(publicKeyBase64);
		return verifySignature(SM3_WITH_SM2, publicKey, data, signatureData);
	}

	public static boolean verifySignatureForSm3(PublicKey publicKey, String data, String signatureData) {
		return verifySignature(SM3_WITH_SM2, publicKey, data, signatureData);
	}

	/**
	 * Recomputes over the same default-charset bytes and checks the hex-decoded signature against
	 * them. A non-matching signature returns false, and exceptions from the provider come out
	 * unchecked.
	 */
	public static boolean verifySignature(String algorithm, PublicKey publicKey, String data, String signatureData) {
		try {
			Signature signature = Signature.getInstance(algorithm, new BouncyCastleProvider());
			signature.initVerify(publicKey);
			signature.update(data.getBytes(CharsetUtil.DEFAULT));
			return signature.verify(CodecUtil.decodeHex(signatureData));
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	// sign & verify with sm3

	public static String signWithSm3(String privateKeyBase64, String data) {
		PrivateKey privateKey = getPrivateKeyByBase64(privateKeyBase64);
		return signWithSm3(privateKey, data);
	}

	/**
	 * Same flow as getSignature, but the algorithm is looked up by its SM2-with-SM3 object
	 * identifier under the provider name "BC", which resolves because the static block registered
	 * the provider.
	 */
	public static String signWithSm3(PrivateKey privateKey, String data) {
		try {
			Signature sig = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), "BC");
			sig.initSign(privateKey);
			sig.update(data.getBytes(CharsetUtil.DEFAULT));
			byte[] signatureValue = sig.sign();
			return CodecUtil.encodeHex(signatureValue);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	public static boolean verifyWithSm3(String publicKeyBase64, String data, String signatureData) {
		PublicKey publicKey = getPublicKeyByBase64(publicKeyBase64);
		return verifyWithSm3(publicKey, data, signatureData);
	}

	/**
	 * Pairs with signWithSm3: same identifier lookup, same default-charset bytes and a hex-decoded
	 * signature.
	 */
	public static boolean verifyWithSm3(PublicKey publicKey, String data, String signatureData) {
		try {
			Signature sig = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), "BC");
			sig.initVerify(publicKey);
			sig.update(data.getBytes(CharsetUtil.DEFAULT));
			return sig.verify(CodecUtil.decodeHex(signatureData));
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

}
