/*
 * Builds and verifies HS512-signed JSON Web Tokens with jjwt, either from a secret string or from
 * a Key derived from that same string. Creation copies each BuilderData field into a jjwt builder,
 * and parsing verifies the signature and returns the claims body. The static SIGNING and
 * EXPIRATION_TIME are public, mutable and read on every call, so changing them affects later
 * tokens and parses.
 */
package cn.net.brivedex.common.jwt;

import cn.net.brivedex.common.codec.CodecUtil;
import cn.net.brivedex.common.util.DateUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * JSON Web Token 工具类
 */
public class JwtUtil {

	public static String SIGNING = "YOUR-JWT-SIGNING-KEY";
	/** 默认过期时间（秒） */
	public static Integer EXPIRATION_TIME = 180;

	/**
	 * 使用默认签名串创建jwt
	 * 
	 * @return token
	 */
	public static String createTokenBySigning(BuilderData data) {
		return createTokenBySigning(data, SIGNING);
	}

	/**
	 * 使用指定签名串创建jwt
	 * 
	 * @return token
	 */
	public static String createTokenBySigning(BuilderData data, String signing) {
		// A token with a raw payload gets no expiration; otherwise it expires after the given
		// seconds, or EXPIRATION_TIME (180) when that is null, counted by DateUtil.addSeconds.
		// setHeaderParams merges into the header, whereas the Key variant uses setHeader, which
		// replaces it.
		return Jwts.builder().setId(data.getId()).setHeaderParams(data.getHeader()).setIssuer(data.getIssuer())
				.setIssuedAt(data.getIssuedAt()).setSubject(data.getSubject()).setAudience(data.getAudience())
				.setNotBefore(data.getNotBefore()).setPayload(data.getPayload())
				.setExpiration(data.getPayload() != null ? null :
						DateUtil.addSeconds(data.getExpirationTime() == null ? EXPIRATION_TIME : data.getExpirationTime()))
				.addClaims(data.getClaims()).signWith(SignatureAlgorithm.HS512, signing).compact();
	}

	/**
	 * 使用默认key创建jwt
	 * 
	 * @return token
	 */
	public static String createTokenByKey(BuilderData data) {
		return createTokenByKey(data, generalKey());
	}

	/**
	 * 使用指定key创建jwt
	 * 
	 * @return token
	 */
	public static String createTokenByKey(BuilderData data, Key key) {
		return Jwts.builder().setId(data.getId()).setHeader(data.getHeader()).setIssuer(data.getIssuer())
				.setIssuedAt(data.getIssuedAt()).setSubject(data.getSubject()).setAudience(data.getAudience())
				.setNotBefore(data.getNotBefore())
				.setExpiration(data.getPayload() != null ? null :
						DateUtil.addSeconds(data.getExpirationTime() == null ? EXPIRATION_TIME : data.getExpirationTime()))
				.setPayload(data.getPayload()).addClaims(data.getClaims()).signWith(SignatureAlgorithm.HS512, key)
				.compact();
	}

	/**
	 * 使用默认签名串解密jwt
	 */
	public static Claims parseTokenBySigning(String token) {
		return parseTokenBySigning(token, SIGNING);
	}

	/**
	 * 使用指定签名串解密jwt
	 */
	public static Claims parseTokenBySigning(String token, String signing) {
		// jjwt throws rather than returning when the signature does not match or the token has
		// expired.
		return Jwts.parser().setSigningKey(signing).parseClaimsJws(token).getBody();
	}

	/**
	 * 使用默认key解密jwt
	 */
	public static Claims parseTokenByKey(String token) {
		return parseTokenByKey(token, generalKey());
	}

	/**
	 * 使用指定key解密jwt
	 */
	public static Claims parseTokenByKey(String token, Key key) {
		return Jwts.parser().setSigningKey(key).parseClaimsJws(token).getBody();
	}

	/**
	 * 由字符串生成加密key
	 * 
	 * @return SecretKey
	 */
	public static SecretKey generalKey() {
		// The key bytes are the Base64 text of SIGNING, not its raw bytes, and the key is rebuilt
		// on every call, so it follows later changes to SIGNING.
		byte[] encodedKey = CodecUtil.encodeBase64(SIGNING).getBytes();
		// The "AES" label does not change how the token is signed: HS512 uses the whole byte array
		// as its HMAC key.
		return new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
	}
}
