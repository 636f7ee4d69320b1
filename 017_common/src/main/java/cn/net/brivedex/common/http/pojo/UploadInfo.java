/*
 * Holds a multipart boundary string and the request body text for an upload.
 */
package cn.net.brivedex.common.http.pojo;

import cn.net.brivedex.common.util.IdGen;

public class UploadInfo {

	/**
	 * Set at construction from a fixed prefix plus IdGen.uuid(), so each instance starts with a
	 * fresh boundary unless setBoundary replaces it.
	 */
	private String boundary = "------WebKitFormBoundary" + IdGen.uuid();

	/** 请求体 **/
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
