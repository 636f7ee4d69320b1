/*
 * Encrypts and decrypts strings with AES, taking the key and IV as Base64 text and returning
 * ciphertext as Base64. Each encrypt or decrypt overload gets a ready cipher from getCipher, which
 * uses ECB when the IV is blank and CBC otherwise, then runs doFinal on bytes in
 * CharsetUtil.DEFAULT. The key helpers return Base64 strings, built either from a JDK KeyGenerator
 * or from a 16-character random code. Any exception is rethrown through Exceptions.unchecked, so
 * callers see no checked exceptions.
 */
package cn.net.brivedex.common.crypto;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES加密解密
 */
public class AesUtil {

    static Logger logger = LoggerFactory.getLogger(AesUtil.class);

    private static final String KEY_ALGORITHM_AES = "AES";
    /**
     * 算法/加密模式/填充方式
     * 未传入IV时使用: AES/ECB/PKCS5Padding
     */
    private static final String CIPHER_ALGORITHM_ECB = "AES/ECB/PKCS5Padding";
    /**
     * Chosen by getCipher only when the IV string is not blank; both sides must then pass the same
     * IV.
     */
    private static final String CIPHER_ALGORITHM_CBC = "AES/CBC/PKCS5Padding";


    /**
     * AES加密　ECB模式
     *
     * @param data
     * @param key
     * @return
     */
    public static String encrypt(String data, String key) {
        // A null IV is blank for getCipher, so this overload always runs in ECB mode.
        return encrypt(data, key, null);
    }

    /**
     * AES加密　CBC模式（iv为空时使用ECB模式）
     *
     * @param data
     * @param key
     * @param iv
     * @return
     */
    public static String encrypt(String data, String key, String iv) {
        try {
            // 获取加密对象
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
            // 加密
            byte[] encryptBytes = cipher.doFinal(data.getBytes(CharsetUtil.DEFAULT));
            // 通过Base64转码返回
            return CodecUtil.encodeBase64(encryptBytes);
        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }
    }

    /**
     * 　AES解密　ECB模式
     *
     * @param data
     * @param key
     * @return
     */
    public static String decrypt(String data, String key) {
        return decrypt(data, key, null);
    }

    /**
     * AES解密　CBC模式（iv为空时使用ECB模式）
     *
     * @param data
     * @param key
     * @param iv
     * @return
     */
    public static String decrypt(String data, String key, String iv) {
        try {
            // 获取解密对象
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
            // 解密
            byte[] decryptBytes = cipher.doFinal(CodecUtil.decodeBase64(data));
            // 转换成字符串返回
            return StringUtil.toEncodedString(decryptBytes, CharsetUtil.DEFAULT);
        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }
    }

    /**
     * 获取加密对象
     *
     * @param mode
     * @param key
     * @param iv
     * @return
     */
    private static Cipher getCipher(int mode, String key, String iv) {
        try {
            // The key text is Base64-decoded and used as raw key bytes, so it must decode to 16,
            // 24 or 32 bytes or cipher.init rejects it.
            SecretKeySpec secretKeySpec = new SecretKeySpec(CodecUtil.decodeBase64(key), KEY_ALGORITHM_AES);

            Cipher cipher = null;
            // Null, empty and whitespace-only IVs all take the ECB branch, so an IV of spaces
            // silently switches mode.
            if (StringUtil.isBlank(iv)) {
                // ECB模式
                cipher = Cipher.getInstance(CIPHER_ALGORITHM_ECB);
                cipher.init(mode, secretKeySpec);
            } else {
                // CBC模式
                cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
                // The decoded IV must be exactly 16 bytes, the AES block size, or init throws.
                IvParameterSpec ivParameterSpec = new IvParameterSpec(CodecUtil.decodeBase64(iv));
                cipher.init(mode, secretKeySpec, ivParameterSpec);
            }

            return cipher;
        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }
    }

    /**
     * 　AES密钥/IV生成
     * 　AES算法有ECB和CBC两种模式，若算法选择ECB模式，则保存iv无用
     *
     * @return 　Base64编码的密钥字符串
     */
    public static String keyGenerate() {
        try {
            // AES 密钥生成
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM_AES);
            // No key size is given, so the provider's default AES key size decides the key length.
            keyGenerator.init(new SecureRandom());
            SecretKey secretKey = keyGenerator.generateKey();
            byte[] keyBytes = secretKey.getEncoded();

            // 通过Base64转码返回
            return CodecUtil.encodeBase64(keyBytes);
        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }
    }

    /**
     * 生成密钥
     *
     * @return
     */
    public static String generateKey() {
        return keyGenerate();
    }

    /**
     * 生成初始化向量
     *
     * @return
     */
    public static String generateIv() {
        // Returns keyGenerate's output, so the decoded length is the generator's key size.
        return keyGenerate();
    }


    /**
     * 随机生成AES密匙
     *
     * @return
     */
    public static String getRandomKey() {
        // The 16-character code is Base64-encoded, and getCipher decodes it back to those bytes to
        // use as key material.
        String randomCode = StringUtil.getRandomCode(16);
        return CodecUtil.encodeBase64(randomCode);
    }

    /**
     * 随机生成AES向量
     *
     * @return
     */
    public static String getRandomIv() {
        String randomCode = StringUtil.getRandomCode(16);
        // Built the same way as getRandomKey; the result is passed as the iv argument of encrypt
        // or decrypt.
        return CodecUtil.encodeBase64(randomCode);
    }


}
