/*
 * Wraps the standard Java RSA primitives in static, string-based helpers that generate 2048-bit
 * key pairs, save them as Base64 text or files, and rebuild keys from that text. Every file or
 * path loader reads text and ends in getPrivateKeyByBase64 or getPublicKeyByBase64, so keys always
 * travel as Base64 of their standard encodings. Encryption and decryption share getCipher and
 * carry ciphertext as Base64, while signatures use SHA-256 with RSA and carry the signature as
 * hex. Checked failures are rethrown through Exceptions.unchecked, and no state is kept between
 * calls.
 */
package cn.net.brivedex.common.security.rsa;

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
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (非对称) 加密解密工具类， <br>
 * 预先生成好公钥、私钥 <br>
 * 私钥加密，公钥解密，公钥加密，私钥解密 <br>
 */
public class RsaUtil {

	/**
	 * Serves as the key generator and key factory algorithm and also as the whole Cipher
	 * transformation, so mode and padding are left to the provider's defaults for plain RSA.
	 */
	public static final String KEY_ALGORITHM = "RSA";
	/**
	 * JCA algorithm names are matched case-insensitively, so this lower-case spelling resolves to
	 * the standard SHA256withRSA signature.
	 */
	public static final String SHA256_WITH_RSA = "sha256withrsa";

	/**
	 * 生成密钥对
	 */
	public static KeyPair getKeyPair() {
		try {
			final KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
			// A 2048-bit modulus gives 256-byte ciphertexts and signatures, which appear as 344
			// Base64 characters from encrypt and 512 hex characters from getSignature.
			generator.initialize(2048);

			return generator.generateKeyPair();
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	public static KeyPairBase64 getKeyPairBase64() {
		KeyPair keyPair = getKeyPair();

		// getEncoded yields PKCS#8 for the private key and X.509 for the public key, the same
		// formats the Base64 loaders parse, so these strings round-trip.
		byte[] keyPrivate = keyPair.getPrivate().getEncoded();
		byte[] keyPublic = keyPair.getPublic().getEncoded();

		String base64Private = CodecUtil.encodeBase64(keyPrivate);
		String base64Public = CodecUtil.encodeBase64(keyPublic);
		// The constructor takes the public key first, then the private key.
		return new KeyPairBase64(base64Public, base64Private);
	}


	/**
	 * 生成密钥对，并存储到文件
	 * @param pubFilePath 要写入的pub 文件路径
	 * @param priFilePath 要写入的pri 文件路径
	 * @return KeyPairFiles
	 */
	public static KeyPairFiles getKeyPairFiles(String pubFilePath, String priFilePath) {
		return getKeyPairFiles(pubFilePath, priFilePath, CharsetUtil.DEFAULT);
	}

	public static KeyPairFiles getKeyPairFiles(String pubFilePath, String priFilePath, Charset charset) {
		try {
			KeyPairBase64 keyPairBase64 = getKeyPairBase64();

			KeyPairFiles keyPairFiles = new KeyPairFiles(pubFilePath, priFilePath);

			// The public file is written before the private one, so if the second write fails the
			// public file already exists and the IOException comes out unchecked.
			FileUtil.writeStringToFile(keyPairFiles.getPublicKey(), keyPairBase64.getPublicKey(), charset);
			FileUtil.writeStringToFile(keyPairFiles.getPrivateKey(), keyPairBase64.getPrivateKey(), charset);
			return keyPairFiles;
		} catch (IOException e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * X509 编码的Key指令
	 *
	 * @param publicKeyBase64
	 * @return PublicKey
	 */
	public static PublicKey getPublicKeyByBase64(String publicKeyBase64) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			// The text is Base64-decoded and then parsed as X.509, so malformed text or a private
			// key string fails here rather than at encryption time.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(CodecUtil.decodeBase64(publicKeyBase64));
			return keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * PKCS8 编码的Key指令
	 *
	 * @param privateKeyBase64
	 * @return PrivateKey
	 */
	public static PrivateKey getPrivateKeyByBase64(String privateKeyBase64) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			// A public key string passed here fails the PKCS#8 parse and is rethrown unchecked.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(CodecUtil.decodeBase64(privateKeyBase64));
			return keyFactory.generatePrivate(keySpec);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 获取私钥对象
	 *
	 * @param priFilePath
	 * @return PrivateKey
	 */
	public static PrivateKey getPrivateKeyByFilePath(String priFilePath) {
		return getPrivateKeyByFilePath(priFilePath, CharsetUtil.DEFAULT);
	}

	public static PrivateKey getPrivateKeyByFilePath(String priFilePath, Charset charset) {
		return getPrivateKeyByFile(FileUtil.getFile(priFilePath), charset);
	}

	/**
	 * 获取私钥对象
	 *
	 * @param priFile
	 * @return PrivateKey
	 */
	public static PrivateKey getPrivateKeyByFile(File priFile) {
		return getPrivateKeyByFile(priFile, CharsetUtil.DEFAULT);
	}

	public static PrivateKey getPrivateKeyByFile(File priFile, Charset charset) {
		try {
			// The whole file is read as text in the given charset and passed on unchanged, so the
			// file must hold exactly the Base64 that getKeyPairFiles writes.
			String privateKeyBase64 = FileUtil.readFileToString(priFile, charset);
			return getPrivateKeyByBase64(privateKeyBase64);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 获取公钥对象
	 *
	 * @param pubFilePath
	 * @return PublicKey
	 */
	public static PublicKey getPublicKeyByFilePath(String pubFilePath) {
		return getPublicKeyByFilePath(pubFilePath, CharsetUtil.DEFAULT);
	}

	public static PublicKey getPublicKeyByFilePath(String pubFilePath, Charset charset) {
		return getPublicKeyByFile(FileUtil.getFile(pubFilePath), charset);
	}

	/**
	 * 获取公钥对象
	 *
	 * @param pubFile
	 * @return PublicKey
	 */
	public static PublicKey getPublicKeyByFile(File pubFile) {
		return getPublicKeyByFile(pubFile, CharsetUtil.DEFAULT);
	}

	public static PublicKey getPublicKeyByFile(File pubFile, Charset charset) {
		try {
			String publicKeyBase64 = FileUtil.readFileToString(pubFile, charset);
			return getPublicKeyByBase64(publicKeyBase64);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}


	public static Cipher getCipher(int mode, Key key) {
		try {
			// A fresh Cipher is created for each call, so no caller shares this stateful,
			// non-thread-safe object with another.
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
			cipher.init(mode, key);
			return cipher;
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 私钥加密
	 * @param data 明文
	 * @param priKeyBase64 私钥
	 * @return 密文
	 */
	public static String encryptByPri(String data, String priKeyBase64) {
		return encryptByPri(data, priKeyBase64, CharsetUtil.DEFAULT);
	}

	public static String encryptByPri(String data, String priKeyBase64, Charset charset) {
		PrivateKey privateKey = getPrivateKeyByBase64(priKeyBase64);
		// Uses the same encrypt path as the public-key variant; only decryptByPub with the
		// matching public key reverses this result.
		return encrypt(data, privateKey, charset);
	}

	/**
	 * 公钥加密
	 * @param data 明文
	 * @param pubKeyBase64 公钥
	 * @return 密文
	 */
	public static String encryptByPub(String data, String pubKeyBase64) {
		return encryptByPub(data, pubKeyBase64, CharsetUtil.DEFAULT);
	}

	public static String encryptByPub(String data, String pubKeyBase64, Charset charset) {
		PublicKey publicKey = getPublicKeyByBase64(pubKeyBase64);
		return encrypt(data, publicKey, charset);
	}

	public static String encrypt(String data, Key key) {
		return encrypt(data, key, CharsetUtil.DEFAULT);
	}

	public static String encrypt(String data, Key key, Charset charset) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			// A single doFinal call means the whole plaintext, after charset encoding, must fit in
			// one RSA block for the key size, and longer input throws from the provider.
			byte[] bytes = cipher.doFinal(data.getBytes(charset));
			return CodecUtil.encodeBase64(bytes);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 私钥解密
	 * @param cipherText 密文
	 * @param priKeyBase64 私钥
	 * @return 明文
	 */
	public static String decryptByPri(String cipherText, String priKeyBase64) {
		return decryptByPri(cipherText, priKeyBase64, CharsetUtil.DEFAULT);
	}

	public static String decryptByPri(String cipherText, String priKeyBase64, Charset charset) {
		PrivateKey privateKey = getPrivateKeyByBase64(priKeyBase64);
		return decrypt(cipherText, privateKey, charset);
	}

	/**
	 * 公钥解密
	 * @param cipherText 密文
	 * @param pubKeyBase64 公钥
	 * @return 明文
	 */
	public static String decryptByPub(String cipherText, String pubKeyBase64) {
		return decryptByPub(cipherText, pubKeyBase64, CharsetUtil.DEFAULT);
	}

	public static String decryptByPub(String cipherText, String pubKeyBase64, Charset charset) {
		PublicKey publicKey = getPublicKeyByBase64(pubKeyBase64);
		return decrypt(cipherText, publicKey, charset);
	}

	public static String decrypt(String cipherText, Key key) {
		return decrypt(cipherText, key, CharsetUtil.DEFAULT);
	}

	public static String decrypt(String cipherText, Key key, Charset charset) {
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			byte[] decryptBytes = cipher.doFinal(CodecUtil.decodeBase64(cipherText));
			// The charset must match the one used at encryption; a mismatch returns garbled text
			// without an error.
			return StringUtil.toEncodedString(decryptBytes, charset);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	public static String getSignatureForSha256(String privateKeyBase64, String data) {
		PrivateKey privateKey = getPrivateKeyByBase64(privateKeyBase64);
		return getSignatureForSha256(privateKey, data);
	}

	public static String getSignatureForSha256(PrivateKey privateKey, String data) {
		return getSignature(SHA256_WITH_RSA, privateKey, data);
	}

	public static String getSignature(String algorithm, PrivateKey privateKey, String data) {
		try {
			Signature sig = Signature.getInstance(algorithm);
			sig.initSign(privateKey);
			// The fixed CharsetUtil.DEFAULT is used for both signing and verifying, and no
			// overload takes a charset, so both sides hash the same bytes for the same string.
			sig.update(data.getBytes(CharsetUtil.DEFAULT));
			byte[] sign = sig.sign();
			// The signature is hex-encoded, unlike encrypt, which uses Base64, so verifySignature
			// expects hex input.
			return CodecUtil.encodeHex(sign);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	public static boolean verifySignatureForSha256(String publicKeyBase64, String data, String signatureData) {
		PublicKey publicKey = getPublicKeyByBase64(publicKeyBase64);
		return verifySignatureForSha256(publicKey, data, signatureData);
	}

	public static boolean verifySignatureForSha256(PublicKey publicKey, String data, String signatureData) {
		return verifySignature(SHA256_WITH_RSA, publicKey, data, signatureData);
	}

	public static boolean verifySignature(String algorithm, PublicKey publicKey, String data, String signatureData) {
		try {
			Signature sig = Signature.getInstance(algorithm);
			sig.initVerify(publicKey);
			sig.update(data.getBytes(CharsetUtil.DEFAULT));
			// verify returns false for well-formed hex that does not match, while malformed hex or
			// an unusable key throws through the catch instead.
			return sig.verify(CodecUtil.decodeHex(signatureData));
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

}
