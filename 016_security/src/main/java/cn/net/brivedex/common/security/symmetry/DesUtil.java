package cn.net.brivedex.common.security.symmetry;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.util.Exceptions;
import cn.net.brivedex.common.util.StringUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 对称加密解密
 */
public class DesUtil {

	private static final String KEY_ALGORITHM_DES = "DES";
	private static final String CIPHER_ALGORITHM_ECB = "DES/ECB/PKCS5Padding";
	private static final String CIPHER_ALGORITHM_CBC = "DES/CBC/PKCS5Padding";

	/**
	 * DES encipher	(自动 Base64编码)
	 * @param data 原文
	 * @param key 密钥字符串(Generate Key (Base64))
	 * @return 返回base64编码的加密文本
	 */
	public static String encipher(String data, String key) {
		return encipher(data, key, null);
	}

	/**
	 * DES encipher	(自动 base64编码)
	 * 
	 * @param data 原文
	 * @param key 密钥字符串(Generate Key (Base64))
	 * @param iv 初始化向量(Base64)，为空时使用 ECB 模式
	 * @return 返回base64编码的加密文本
	 */
	public static String encipher(String data, String key, String iv) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
			byte[] bytes = cipher.doFinal(data.getBytes(CharsetUtil.DEFAULT));
			return CodecUtil.encodeBase64(bytes);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * DES decrypt	(自动base64解码)
	 * @param data 需要解密的密文字符串（Base64）
	 * @param key 密钥字符串(Generate Key (Base64))
	 * @return Text 返回尝试解密出来的文字
	 */
	public static String decrypt(String data, String key) {
		return decrypt(data, key, null);
	}

	/**
	 * DES decrypt	(自动base64解码)
	 * 
	 * @param data 需要解密的密文字符串（Base64）
	 * @param key 密钥字符串(Generate Key (Base64))
	 * @param iv 初始化向量(Base64)，为空时使用 ECB 模式
	 * @return 返回尝试解密出来的文字
	 */
	public static String decrypt(String data, String key, String iv) {
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
			// 执行解密操作
			byte[] bytes = cipher.doFinal(CodecUtil.decodeBase64(data));
			return StringUtil.toEncodedString(bytes, CharsetUtil.DEFAULT);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 获取 Cipher
	 * @param mode 加密/解密模式
	 * @param key 加密/解密Key
	 * @param iv 初始化向量(Base64)，为空时使用 ECB 模式
	 * @return Cipher
	 */
	private static Cipher getCipher(int mode, String key, String iv) {
		try {
			// 转换为DES专用密钥
			SecretKeySpec secretKeySpec = new SecretKeySpec(CodecUtil.decodeBase64(key), KEY_ALGORITHM_DES);
			Cipher cipher = null;
			if (StringUtil.isBlank(iv)) {
				// ECB 加密模式
				cipher = Cipher.getInstance(CIPHER_ALGORITHM_ECB);
				// 初始化操作
				cipher.init(mode, secretKeySpec);
			} else {
				// CBC 加密模式
				cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
				// 初始化向量
				IvParameterSpec ivParameterSpec = new IvParameterSpec(CodecUtil.decodeBase64(iv));
				// 初始化操作
				cipher.init(mode, secretKeySpec, ivParameterSpec);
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
			// 获取DES密钥生成器
			KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM_DES);
			// 初始化密钥生成器
			keyGenerator.init(new SecureRandom());
			// 生成秘密密钥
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
		return keyGenerate();
	}

	/**
	 * 生成 8 位随机码
	 * @return Base64 编码的 8 位随机码
	 */
	public static String getRandomKey() {
		String randomCode = StringUtil.getRandomCode(8);
		return CodecUtil.encodeBase64(randomCode);
	}

	/**
	 * 生成 8 位随机码
	 * @return Base64 编码的 8 位随机码
	 */
	public static String getRandomIv() {
		String randomCode = StringUtil.getRandomCode(8);
		return CodecUtil.encodeBase64(randomCode);
	}

}
