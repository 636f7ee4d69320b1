/*
 * Holds the inputs for building a JSON Web Token: standard claims, header parameters, custom
 * claims, and either a ready-made payload or an expiration time. Every setter returns this so
 * calls can be chained. The header and claims maps start empty and non-null, so callers can add
 * entries through the getters.
 */
package cn.net.brivedex.common.jwt;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON Web Token 的构建数据
 */
public class BuilderData {

	// jti：编号
	private String id;
	// 头部参数
	private Map<String, Object> header = new HashMap<>();
	// iss：签发人
	private String issuer;
	// iat：签发时间
	private Date issuedAt;
	// sub：主题
	private String subject;
	// aud：受众
	private String audience;
	// nbf：生效时间
	private Date notBefore;
	// 载荷（与声明二选一：设了载荷时不再加过期时间，载荷自带）
	private String payload;
	// 过期时间（秒），为空时使用 JwtUtil.EXPIRATION_TIME；设了载荷时不用
	private Integer expirationTime;
	// 自定义声明
	private Map<String, Object> claims = new HashMap<>();

	public String getId() {
		return id;
	}

	public BuilderData setId(String id) {
		this.id = id;
		return this;
	}

	/**
	 * Returns the stored map itself, so entries put into it, as the JWT tests do with kid, become
	 * part of this object.
	 */
	public Map<String, Object> getHeader() {
		return header;
	}

	/**
	 * Stores the given map in place of the default one, and a null argument is kept as null.
	 */
	public BuilderData setHeader(Map<String, Object> header) {
		this.header = header;
		return this;
	}

	public String getIssuer() {
		return issuer;
	}

	public BuilderData setIssuer(String issuer) {
		this.issuer = issuer;
		return this;
	}

	public Date getIssuedAt() {
		return issuedAt;
	}

	public BuilderData setIssuedAt(Date issuedAt) {
		this.issuedAt = issuedAt;
		return this;
	}

	public String getSubject() {
		return subject;
	}

	public BuilderData setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public String getAudience() {
		return audience;
	}

	public BuilderData setAudience(String audience) {
		this.audience = audience;
		return this;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public BuilderData setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
		return this;
	}

	public String getPayload() {
		return payload;
	}

	public BuilderData setPayload(String payload) {
		this.payload = payload;
		return this;
	}

	public Integer getExpirationTime() {
		return expirationTime;
	}

	public BuilderData setExpirationTime(Integer expirationTime) {
		this.expirationTime = expirationTime;
		return this;
	}

	public Map<String, Object> getClaims() {
		return claims;
	}

	/**
	 * Replaces the whole claims map with the one given instead of merging into the existing
	 * entries.
	 */
	public BuilderData setClaims(Map<String, Object> claims) {
		this.claims = claims;
		return this;
	}
}
