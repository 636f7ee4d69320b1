/*
 * Holds the multipart boundary and the request body for an upload.
 */
package cn.net.brivedex.common.http.jdk.pojo;

import cn.net.brivedex.common.util.IdGen;

import java.io.Serializable;

public class UploadInfo implements Serializable {

	/**
	 * Each instance gets its own boundary by appending IdGen.uuid() to a fixed prefix.
	 */
	private String boundary = "------WebKitFormBoundary" + IdGen.uuid();

	private String reqBody;

	public String getBoundary() {
		return boundary;
	}

	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	public String getReqBody() {
		return reqBody;
	}

	public void setReqBody(String reqBody) {
		this.reqBody = reqBody;
	}
}
