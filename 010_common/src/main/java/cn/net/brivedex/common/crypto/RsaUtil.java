/*
 * Wraps JDK RSA operations for text. It generates key pairs, encrypts and decrypts strings, stores
 * and loads keys as Base64 text files, and signs and verifies content. Strings become bytes
 * through CharsetUtil.DEFAULT_CHARSET, and binary results leave as Base64 text. Files written by
 * generatorKeyToFile are the input that getPrivateKey and getPublicKey expect. Caught exceptions
 * are passed to Exceptions.unchecked and its result is thrown.
 */
package cn.net.brivedex.common.crypto;

import cn.net.brivedex.common.charset.CharsetUtil;
import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.util.Exceptions;
import cn.net.brivedex.common.util.FileUtil;
import cn.net.brivedex.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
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
 * ================================
 * RSA加密以及密钥生成封装
 * ================================
 */
public class RsaUtil {
	/**
	 * The same algorithm name feeds the key generator, the cipher and both key factories, so
	 * generated, stored and loaded keys all match the cipher.
	 */
	private static final String KEY_ALGORITHM = "RSA";

	/**
	 * 获取一个随机密钥对
	 */
	public static KeyPair getkeyPair() {
		try {
			// The generator is never initialized here, so the key size is the provider's default.
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
			return keyPairGenerator.generateKeyPair();
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
    }
	
	/**
	 * mode:Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 */
	public static Cipher getCipher(int mode , Key key){
		try {
			// Each call builds and initializes a new Cipher, so callers never share one instance.
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
			cipher.init(mode, key);
			return cipher;
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}
	/**
	 * 加密
	 * 
	 * @param content
	 * @param key
	 */
	public static String encrypt(String content, Key key) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			// doFinal encrypts in a single block, so the encoded byte length of content must fit
			// in one RSA block for this key.
			byte[] bytes = cipher.doFinal(content.getBytes(CharsetUtil.DEFAULT_CHARSET));	
			// Base64 turns the binary ciphertext into text, and decrypt reverses this step first.
			return CodecUtil.encodeBase64( bytes);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * 解密
	 * 
	 * @param ciphertext
	 * @param key
	 */
	public static String decrypt(String ciphertext, Key key) {
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			// The steps run in the reverse order of encrypt: Base64 decode, decrypt, then decode
			// with the same charset.
			byte[] decryptBytes = cipher.doFinal(CodecUtil.decodeBase64(ciphertext));
			return StringUtil.toEncodedString(decryptBytes, CharsetUtil.DEFAULT_CHARSET);
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	/**
	 * pubPath:Absolute path公有密钥存放位置
	 * priPath:Absolute Path私有密钥存放位置
	 */
	public static void generatorKeyToFile(String pubPath, String priPath){
		try{
			KeyPair keyPair = getkeyPair();
			PrivateKey privateKey = keyPair.getPrivate();
    		PublicKey publicKey = keyPair.getPublic();
    		// For RSA keys, getEncoded yields PKCS#8 bytes for the private key and X.509 bytes for
    		// the public key, which are the specs used when loading.
    		byte[] privateBytes = privateKey.getEncoded();
    		byte[] publicBytes = publicKey.getEncoded();
    		String priBase64 = CodecUtil.encodeBase64( privateBytes);
    		String pubBase64 = CodecUtil.encodeBase64( publicBytes);
    		// The public key file is written before the private one.
    		FileUtil.writeStringToFile(new File(pubPath), pubBase64,CharsetUtil.DEFAULT_CHARSET);
    		FileUtil.writeStringToFile(new File(priPath), priBase64,CharsetUtil.DEFAULT_CHARSET);
		}catch(IOException e){
			throw Exceptions.unchecked(e);
		}
	}

	public static PrivateKey getPrivateKey(String priPath){
		try{
			// The whole file content is taken as the Base64 text of a PKCS#8 private key.
			String privateKeyStr = FileUtil.readFileToString(new File(priPath),CharsetUtil.DEFAULT_CHARSET);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM); 
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(CodecUtil.decodeBase64(privateKeyStr));
			return keyFactory.generatePrivate(spec);
		}catch(Exception e){
			throw Exceptions.unchecked(e);
		}
	}
	public static PublicKey getPublicKey(String pubPath){
		try{
			// The whole file content is taken as the Base64 text of an X.509 public key.
			String publicKeyStr = FileUtil.readFileToString(new File(pubPath),CharsetUtil.DEFAULT_CHARSET);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM); 
			X509EncodedKeySpec spec = new X509EncodedKeySpec(CodecUtil.decodeBase64(publicKeyStr));
			return keyFactory.generatePublic(spec);
		}catch(Exception e){
			throw Exceptions.unchecked(e);
		}
	}
	public static String getSignature(String algorithm, PrivateKey privatekey, String content){
		try{
			// algorithm is a JCA Signature name, and it must match the one passed to
			// verifySignature.
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(privatekey);
			signature.update(content.getBytes(CharsetUtil.DEFAULT_CHARSET));
			byte[] data = signature.sign();
			return CodecUtil.encodeBase64(data);
		}catch(Exception e){
			throw Exceptions.unchecked(e);
		}
	}
	
	public static boolean verifySignature(String algorithm, PublicKey publickey, String content, String sign){
		try{
			Signature signature = Signature.getInstance(algorithm);
			signature.initVerify(publickey);
			signature.update(content.getBytes(CharsetUtil.DEFAULT_CHARSET));
			// A signature that does not match returns false.
			return signature.verify(CodecUtil.decodeBase64(sign));
		}catch(Exception e){
			throw Exceptions.unchecked(e);
		}
	}
}
