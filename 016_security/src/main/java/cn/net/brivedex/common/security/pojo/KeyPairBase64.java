/*
 * Immutable pair of Base64 key strings: both fields are final, set once in the constructor, and
 * there are no setters.
 */
package cn.net.brivedex.common.security.pojo;

/**
 * Base64 编码的密钥对
 */
public class KeyPairBase64 {

	// 公钥（Base64）
	private final String publicKey;
	// 私钥（Base64）
	private final String privateKey;

	public KeyPairBase64(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
