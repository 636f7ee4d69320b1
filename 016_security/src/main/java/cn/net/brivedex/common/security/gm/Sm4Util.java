/*
 * Provides SM4 symmetric encryption through BouncyCastle, with keys, IVs and ciphertext carried as
 * Base64 text. generateKey yields a key, optionally derived from a seed, and generateIv yields an
 * IV. The CBC and ECB helpers pass these with the data to a shared routine that decodes the
 * Base64, runs one JCA Cipher call and re-encodes the result. Plaintext travels as default-charset
 * bytes.
 */
package cn.net.brivedex.common.security.gm;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.util.Exceptions;
import cn.net.brivedex.common.util.StringUtil;

import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Sm4Util {

	public static final String ALGORITHM_NAME="SM4";
	public static final int DEFAULT_KEY_SIZE=128;
	public static final String DEFAULT_KEY = "wan_mo_seed";

	static{
		Security.addProvider(new BouncyCastleProvider());
	}

	public static String generateKey(){
		return generateKey(null, DEFAULT_KEY_SIZE);
	}
	public static String generateKey(String seed){
		return generateKey(seed, DEFAULT_KEY_SIZE);
	}
	public static String generateKey(String seed, int keySize){
		try {
			KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM_NAME,"BC");
			// SHA1PRNG seeded before first use makes its output depend on the seed, so with the
			// usual SUN implementation the same non-blank seed gives the same key. Without a seed
			// the key is random, and the seed's bytes follow the platform default charset.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			if (StringUtil.isNotBlank(seed)) {
				random.setSeed(seed.getBytes());
			}
			// keySize is in bits: the default 128 gives a 16-byte key, which is 24 Base64
			// characters.
			kg.init(keySize,random);
			byte[] encoded = kg.generateKey().getEncoded();
			return CodecUtil.encodeBase64(encoded);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	public static String generateIv(){
		// Sixteen characters match SM4's 16-byte block, the IV length that CBC needs. encrypt and
		// decrypt decode this Base64 back into the IV bytes.
		String randomCode = StringUtil.getRandomCode(16);
		return CodecUtil.encodeBase64(randomCode);
	}

	// encrypt & decrypt

	public static String encryptCBC(String key, String iv, String data){
		return encrypt("SM4/CBC/PKCS5PADDING", key, iv, data);
	}

	public static String decryptCBC(String key, String iv, String data){
		return decrypt("SM4/CBC/PKCS5PADDING", key, iv, data);
	}

	public static String encryptECB(String key, String data){
		// The IV given here goes unused, because sm4core skips the IV for ECB.
		return encrypt("SM4/ECB/PKCS5PADDING", key, "", data);
	}

	public static String decryptECB(String key, String data){
		return decrypt("SM4/ECB/PKCS5PADDING", key, "", data);
	}

	public static String encrypt(String algorithmName, String key, String iv, String data){
		byte[] keyBytes = CodecUtil.decodeBase64(key);
		byte[] ivBytes = CodecUtil.decodeBase64(iv);
		byte[] dataBytes = data.getBytes(CharsetUtil.DEFAULT);

		byte[] encryptBytes = sm4core(algorithmName, Cipher.ENCRYPT_MODE, keyBytes, ivBytes, dataBytes);
		return CodecUtil.encodeBase64(encryptBytes);
	}

	public static String decrypt(String algorithmName, String key, String iv, String data){
		byte[] keyBytes = CodecUtil.decodeBase64(key);
		byte[] ivBytes = CodecUtil.decodeBase64(iv);
		byte[] dataBytes = CodecUtil.decodeBase64(data);

		byte[] decryptBytes = sm4core(algorithmName, Cipher.DECRYPT_MODE, keyBytes, ivBytes, dataBytes);
		// Decrypted bytes are read back in the default charset, matching the getBytes call in
		// encrypt.
		return StringUtil.toEncodedString(decryptBytes, CharsetUtil.DEFAULT);
	}

	/**
	 * Runs one complete doFinal over raw bytes. The key must be 16 bytes for SM4, and outside ECB
	 * the IV must also be 16 bytes, or init throws. With PKCS5 padding the ciphertext grows to the
	 * next multiple of 16: 20 bytes become 32, and 16 bytes also become 32.
	 */
	private static byte[] sm4core(String algorithmName, int type, byte[] key, byte[] iv, byte[] data){
		try {
			Cipher cipher = Cipher.getInstance(algorithmName, "BC");
			Key sm4Key = new SecretKeySpec(key, ALGORITHM_NAME);

			// ECB mode takes no IV
			if (algorithmName.contains("/ECB/")) {
				cipher.init(type, sm4Key);
			} else {
				IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
				cipher.init(type, sm4Key, ivParameterSpec);
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}


}
