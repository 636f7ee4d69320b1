/*
 * Describes one file to upload: its name, the file, and a digest that Digests.sha1Hex computes
 * over its contents when the file is set, or empty if that fails.
 */
package cn.net.brivedex.common.http.jdk.pojo;

import cn.net.brivedex.common.security.Digests;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

public class UploadFile implements Serializable {

	private String filename;

	private File file;

	private String digest = "";

	public String getFilename() {
		// A null or blank name falls back to the file's own name, which is stored for later calls;
		// the file must already be set.
		if (filename == null || filename.trim().isEmpty()) {
			filename = file.getName();
		}
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public File getFile() {
		return this.file;
	}

	public void setFile(File file) {
		this.file = file;
		try {
			digest = Digests.sha1Hex(new FileInputStream(file));
		} catch (Exception e) {
			digest = "";
		}
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}
}
