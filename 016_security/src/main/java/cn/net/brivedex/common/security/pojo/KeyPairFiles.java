/*
 * Immutable pair of key files.
 */
package cn.net.brivedex.common.security.pojo;

import java.io.File;

/**
 * 密钥对文件
 */
public class KeyPairFiles {

	// 公钥文件
	private final File publicKey;
	// 私钥文件
	private final File privateKey;

	/**
	 * Builds File objects from the paths without touching the disk; a null path throws
	 * NullPointerException.
	 */
	public KeyPairFiles(String pubFilePath, String priFilePath) {
		this.publicKey = new File(pubFilePath);
		this.privateKey = new File(priFilePath);
	}

	public File getPublicKey() {
		return publicKey;
	}

	public File getPrivateKey() {
		return privateKey;
	}
}
