package cn.net.brivedex.common.security.symmetry;

import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.util.Exceptions;
import cn.net.brivedex.common.util.StringUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES 对称加密解密工具类。<br>
 * 不传 iv 时使用 ECB 模式，传入 iv 时使用 CBC 模式。
 */
public class AesUtil {

	static Logger logger = LoggerFactory.getLogger(AesUtil.class);

	private static final String KEY_ALGORITHM_AES = "AES";
	private static final String CIPHER_ALGORITHM_ECB = "AES/ECB/PKCS5Padding";
	private static final String CIPHER_ALGORITHM_CBC = "AES/CBC/PKCS5Padding";

	/**
	 * AES encrypt	(自动增加base64编码)
	 * @param data 任意长度
	 * @param keyStr 要求128位、16个字节
	 * @return 返回base64编码的加密文本
	 */
	public static String encrypt(String data, String keyStr) {
		return encrypt(data, keyStr, false);
	}

	/**
	 * AES encrypt	(自动增加base64编码)
	 * @param data 任意长度
	 * @param keyStr 要求128位、16个字节
	 * @param isDecodeBase64 keyStr 是否为 base64 编码
	 * @return 返回base64编码的加密文本
	 */
	public static String encrypt(String data, String keyStr, boolean isDecodeBase64) {
		byte[] bytesData = StringUtil.getBytes(data);
		byte[] bytesKey = null;
		if (isDecodeBase64) {
			// With the flag set, keyStr is Base64. For example, the 24-character output of a
			// 16-byte key decodes back to 16 bytes.
			bytesKey = CodecUtil.decodeBase64(keyStr);
		} else {
			// Without the flag, the key text is used as raw bytes. Its byte count, not its
			// character count, is what must be a valid AES key length.
			bytesKey = StringUtil.getBytes(keyStr);
		}
		return encrypt(bytesData, bytesKey);
	}

	/**
	 * AES encrypt	(自动增加base64编码)
	 * @param data 任意长度
	 * @param key 要求128位、16个字节
	 * @return 返回base64编码的加密文本
	 */
	public static String encrypt(byte[] data, byte[] key) {
		return encrypt(data, key, null);
	}

	/**
	 * AES encrypt (自动增加base64编码)
	 * @param data 任意长度
	 * @param keyStr 要求128位、16个字节
	 * @param ivStr 16 byte
	 * @return 返回base64编码的加密文本
	 */
	public static String encrypt(String data, String keyStr, String ivStr) {
		return encrypt(data, keyStr, ivStr, false);
	}

	/**
	 * AES encrypt (自动增加base64编码)
	 * 
	 * @param data 加密原文，任意长度
	 * @param keyStr 要求128位、16个字节
	 * @param ivStr 16 byte
	 * @param isDecodeBase64 keyStr、ivStr 是否为 base64 编码
	 * @return 返回base64编码的加密文本
	 */
	public static String encrypt(String data, String keyStr, String ivStr, boolean isDecodeBase64) {
		byte[] bytesData = StringUtil.getBytes(data);
		byte[] bytesKey = null;
		byte[] bytesIv = null;
		if (isDecodeBase64) {
			bytesKey = CodecUtil.decodeBase64(keyStr);
			// The one flag covers both key and iv, so both must be given in the same form.
			bytesIv = CodecUtil.decodeBase64(ivStr);
		} else {
			bytesKey = StringUtil.getBytes(keyStr);
			bytesIv = StringUtil.getBytes(ivStr);
		}
		return encrypt(bytesData, bytesKey, bytesIv);
	}

	/**
	 * AES encrypt (自动增加base64编码)
	 * 
	 * @param data 加密原文，任意长度
	 * @param key 要求128位、16个字节
	 * @param iv 16 byte
	 * @return 返回base64编码的加密文本
	 */
	public static String encrypt(byte[] data, byte[] key, byte[] iv) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
			// PKCS5 padding always adds 1 to 16 bytes. A 16-byte input gives 32 bytes, or 44
			// Base64 characters, and an empty input gives 16 bytes.
			byte[] encryptBytes = cipher.doFinal(data);
			return CodecUtil.encodeBase64(encryptBytes);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * AES decrypt	(自动base64解码)
	 * @param data 密文，使用Base64编码
	 * @param keyStr 要求128位、16个字节
	 * @return Text 返回尝试解密出来的文字
	 */
	public static String decrypt(String data, String keyStr) {
		return decrypt(data, keyStr, false);
	}

	/**
	 * AES decrypt	(自动base64解码)
	 * @param data 密文，使用Base64编码
	 * @param keyStr 要求128位、16个字节
	 * @param isDecodeBase64 keyStr 是否为 base64 编码
	 * @return Text 返回尝试解密出来的文字
	 */
	public static String decrypt(String data, String keyStr, boolean isDecodeBase64) {
		// The ciphertext is always Base64-decoded; the flag only decides how the key is read.
		byte[] dataBytes = CodecUtil.decodeBase64(data);
		byte[] keyBytes = null;
		if (isDecodeBase64) {
			keyBytes = CodecUtil.decodeBase64(keyStr);
		} else {
			keyBytes = StringUtil.getBytes(keyStr);
		}
		return decrypt(dataBytes, keyBytes);
	}

	/**
	 * AES decrypt
	 * @param data 密文
	 * @param key 要求128位、16个字节
	 * @return Text 返回尝试解密出来的文字
	 */
	public static String decrypt(byte[] data, byte[] key) {
		// A null iv selects ECB here. Text encrypted in CBC, with an iv, cannot be decrypted
		// through this overload.
		return decrypt(data, key, null);
	}

	/**
	 * AES decrypt	(自动base64解码)
	 * @param data 密文，使用Base64编码
	 * @param keyStr 要求128位、16个字节
	 * @param ivStr 16 byte
	 * @return Text 返回尝试解密出来的文字
	 */
	public static String decrypt(String data, String keyStr, String ivStr) {
		return decrypt(data, keyStr, ivStr, false);
	}

	/**
	 * AES decrypt	(自动base64解码)
	 * @param data 密文，使用Base64编码
	 * @param keyStr 要求128位、16个字节
	 * @param ivStr 16 byte
	 * @param isDecodeBase64 keyStr、ivStr 是否为 base64 编码
	 * @return Text 返回尝试解密出来的文字
	 */
	public static String decrypt(String data, String keyStr, String ivStr, boolean isDecodeBase64) {
		byte[] dataBytes = CodecUtil.decodeBase64(data);
		byte[] keyBytes = null;
		byte[] ivBytes = null;
		if (isDecodeBase64) {
			keyBytes = CodecUtil.decodeBase64(keyStr);
			ivBytes = CodecUtil.decodeBase64(ivStr);
		} else {
			keyBytes = StringUtil.getBytes(keyStr);
			ivBytes = StringUtil.getBytes(ivStr);
		}
		return decrypt(dataBytes, keyBytes, ivBytes);
	}

	/**
	 * AES decrypt
	 * @param data 密文
	 * @param key 要求128位、16个字节
	 * @param iv 16 byte，为 null 时使用 ECB 模式
	 * @return Text 返回尝试解密出来的文字
	 */
	public static String decrypt(byte[] data, byte[] key, byte[] iv) {
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
			byte[] decryptBytes = cipher.doFinal(data);
			// A wrong key or iv usually fails the padding check and throws. The bytes are turned
			// back into text with StringUtil, so they must have been made by StringUtil.getBytes
			// as in encrypt.
			return StringUtil.toString(decryptBytes);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}



	/**
	 * 获取 Cipher
	 * @param mode 加密/解密模式
	 * @param key 加密/解密Key
	 * @param iv 初始化向量
	 * @param isDecodeBase64 key、iv 是否为 base64 编码
	 * @return Cipher
	 */
	private static Cipher getCipher(int mode, String key, String iv, boolean isDecodeBase64) {
		byte[] keyBytes = null;
		byte[] ivBytes = null;
		if (isDecodeBase64) {
			keyBytes = CodecUtil.decodeBase64(key);
			ivBytes = CodecUtil.decodeBase64(iv);
		} else {
			keyBytes = StringUtil.getBytes(key);
			ivBytes = StringUtil.getBytes(iv);
		}
		return getCipher(mode, keyBytes, ivBytes);
	}

	/**
	 * 获取 Cipher
	 * @param mode 加密/解密模式
	 * @param key 加密/解密Key
	 * @param iv 初始化向量，为 null 时使用 ECB 模式
	 * @return Cipher
	 */
	private static Cipher getCipher(int mode, byte[] key, byte[] iv) {
		try {
			// The AES key must be 16, 24 or 32 bytes long. Any other length fails in cipher.init
			// and is rethrown unchecked.
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, KEY_ALGORITHM_AES);		// 转换为AES专用密钥
			Cipher cipher = null;
			// A null iv is the only signal for ECB. Any non-null iv selects CBC and must be
			// exactly 16 bytes.
			if (iv == null) {
				cipher = Cipher.getInstance(CIPHER_ALGORITHM_ECB);			// ECB 加密模式
				cipher.init(mode, secretKeySpec);							// 初始化操作
			} else {
				cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);			// CBC 加密模式
				IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);	// 16 byte
				cipher.init(mode, secretKeySpec, ivParameterSpec);			// 初始化操作
			}
			return cipher;
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * Generate Key (Base64)
	 * @return Base64 编码的密钥
	 */
	public static String keyGenerate() {
		try {
			// 获取AES密钥生成器
			KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM_AES);
			// 初始化密钥生成器，使用默认密钥长度
			keyGenerator.init(new SecureRandom());
			SecretKey secretKey = keyGenerator.generateKey();
			// 转换为Base64编码文本
			byte[] keyBytes = secretKey.getEncoded();
			return CodecUtil.encodeBase64(keyBytes);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * Generate Key (Base64)
	 * @return Base64 编码的密钥
	 */
	public static String generateKey() {
		return keyGenerate();
	}

	/**
	 * Generate Iv (Base64)
	 * @return Base64 编码的初始化向量
	 */
	public static String generateIv() {
		// This returns a value from keyGenerate. It is Base64, so pass it with isDecodeBase64 set
		// to true.
		return keyGenerate();
	}

	/**
	 * 生成 16 位随机码
	 * @return Base64 编码的 16 位随机码
	 */
	public static String getRandomKey() {
		String randomCode = StringUtil.getRandomCode(16);
		// The 16-character code is returned Base64-encoded, so callers must pass isDecodeBase64 as
		// true to get the raw code back.
		return CodecUtil.encodeBase64(randomCode);
	}

	/**
	 * 生成 16 位随机码
	 * @return Base64 编码的 16 位随机码
	 */
	public static String getRandomIv() {
		String randomCode = StringUtil.getRandomCode(16);
		return CodecUtil.encodeBase64(randomCode);
	}

}
