/*
 * Computes MD5, SHA-1, SHA-256 and SHA-512 digests of byte arrays or input streams, returning raw
 * bytes or hex text, and makes random salts. Every byte-array overload ends in the four-argument
 * digest, which hashes an optional salt before the input and then rehashes the result for any
 * extra iterations. Stream hashing reads the stream in fixed-size chunks. Checked exceptions from
 * these paths are rethrown unchecked through Exceptions.unchecked. One static SecureRandom is
 * shared by every salt request.
 */
package cn.net.brivedex.common.security;

import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.util.Exceptions;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.apache.commons.lang3.Validate;

public class Digests {

	public static final String ALGORITHM_MD5 = "MD5";
	public static final String ALGORITHM_SHA1 = "SHA-1";
	public static final String ALGORITHM_SHA256 = "SHA-256";
	public static final String ALGORITHM_SHA512 = "SHA-512";

	public static SecureRandom random = new SecureRandom();

	public static String md5Hex(byte[] data) {
		// A null salt and one iteration give a plain single hash of the data, the same as
		// digest(algorithm, data).
		return md5Hex(data, null, 1);
	}

	public static String md5Hex(byte[] data, int iterations) {
		return md5Hex(data, null, iterations);
	}

	public static String md5Hex(byte[] data, byte[] salt) {
		return md5Hex(data, salt, 1);
	}

	public static String md5Hex(byte[] data, byte[] salt, int iterations) {
		return digestHex(ALGORITHM_MD5, data, salt, iterations);
	}

	public static String md5Hex(InputStream is) {
		return digestHex(ALGORITHM_MD5, is);
	}

	public static String sha1Hex(byte[] data) {
		return sha1Hex(data, null, 1);
	}

	public static String sha1Hex(byte[] data, int iterations) {
		return sha1Hex(data, null, iterations);
	}

	public static String sha1Hex(byte[] data, byte[] salt) {
		return sha1Hex(data, salt, 1);
	}

	public static String sha1Hex(byte[] data, byte[] salt, int iterations) {
		return digestHex(ALGORITHM_SHA1, data, salt, iterations);
	}

	public static String sha1Hex(InputStream is) {
		return digestHex(ALGORITHM_SHA1, is);
	}

	public static String sha256Hex(byte[] data) {
		return sha256Hex(data, null, 1);
	}

	public static String sha256Hex(byte[] data, int iterations) {
		return sha256Hex(data, null, iterations);
	}

	public static String sha256Hex(byte[] data, byte[] salt) {
		return sha256Hex(data, salt, 1);
	}

	public static String sha256Hex(byte[] data, byte[] salt, int iterations) {
		return digestHex(ALGORITHM_SHA256, data, salt, iterations);
	}

	public static String sha256Hex(InputStream is) {
		return digestHex(ALGORITHM_SHA256, is);
	}

	public static String sha512Hex(byte[] data) {
		return sha512Hex(data, null, 1);
	}

	public static String sha512Hex(byte[] data, int iterations) {
		return sha512Hex(data, null, iterations);
	}

	public static String sha512Hex(byte[] data, byte[] salt) {
		return sha512Hex(data, salt, 1);
	}

	public static String sha512Hex(byte[] data, byte[] salt, int iterations) {
		return digestHex(ALGORITHM_SHA512, data, salt, iterations);
	}

	public static String sha512Hex(InputStream is) {
		return digestHex(ALGORITHM_SHA512, is);
	}

	public static byte[] digest(String algorithm, byte[] input) {
		return digest(algorithm, input, null, 1);
	}

	public static byte[] digest(String algorithm, byte[] input, int iterations) {
		return digest(algorithm, input, null, iterations);
	}

	public static byte[] digest(String algorithm, byte[] input, byte[] salt) {
		return digest(algorithm, input, salt, 1);
	}

	/**
	 * The first round hashes salt followed by input; each later round hashes only the previous
	 * digest, without the salt. With iterations = 3 the result is H(H(H(salt + input))). An
	 * iterations value of 0 or below skips the loop, so it acts like 1.
	 */
	public static byte[] digest(String algorithm, byte[] input, byte[] salt, int iterations) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

			if (salt != null) {
				// Feeding the salt before the input makes it a prefix of the hashed bytes.
				messageDigest.update(salt);
			}

			byte[] result = messageDigest.digest(input);

			for (int i = 1; i < iterations; i++) {
				messageDigest.reset();
				result = messageDigest.digest(result);
			}
			return result;
		} catch (GeneralSecurityException e) {
			// NoSuchAlgorithmException for an unknown algorithm name lands here.
			throw Exceptions.unchecked(e);
		}
	}

	public static String digestHex(String algorithm, byte[] input, byte[] salt, int iterations) {
		byte[] digest = digest(algorithm, input, salt, iterations);
		// Same rounds as digest, rendered as hex text of the final bytes.
		return CodecUtil.encodeHex(digest);
	}

	public static byte[] digest(String algorithm, InputStream is) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

			// Only the chunk size is fixed; the stream length is unbounded because bytes are fed
			// as they arrive.
			int bufferLength = 8192;
			byte[] buffer = new byte[bufferLength];
			int read = is.read(buffer, 0, bufferLength);

			// read returns -1 only at end of stream, and a read of 0 bytes adds nothing to the
			// digest. The stream is not closed here, so the caller still owns it.
			while (read > -1) {
				messageDigest.update(buffer, 0, read);
				read = is.read(buffer, 0, bufferLength);
			}

			return messageDigest.digest();
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	public static String digestHex(String algorithm, InputStream is) {
		byte[] digest = digest(algorithm, is);
		return CodecUtil.encodeHex(digest);
	}

	public static byte[] generateSalt(int numBytes) {
		// Validate.isTrue throws IllegalArgumentException for 0 or negative sizes, so an empty
		// salt is never returned.
		Validate.isTrue(numBytes > 0, "numBytes argument must be a positive integer (1 or larger)", numBytes);

		byte[] bytes = new byte[numBytes];
		random.nextBytes(bytes);
		return bytes;
	}

}
