/*
 * Abstract, serializable description of a request: headers, form params, a raw body, an optional
 * upload file, a download flag and a start timestamp. The fields are protected, so subclasses can
 * read them directly as well as through the accessors.
 */
package cn.net.brivedex.common.send;

import cn.net.brivedex.common.util.DateUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * 请求体
 */
public abstract class BaseReq implements Serializable {

	/** 请求头 */
	protected Map<String, String> headers;
	/** 是否对参数进行URL编码（为空时按请求工具的默认处理） */
	protected Boolean isUrlEncode;
	/** form 参数 */
	protected Map<String, Object> params;
	/** 请求体 */
	protected String body;
	/** 是否下载文件（响应体为文件路径） */
	protected boolean download;
	/** 上传的文件 */
	protected ReqFile file;
	/** 请求开始时间 */
	protected Long reqTime = DateUtil.nowLong();

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * isUrlEncode is a Boolean, so null stays distinct from false and means no choice was made.
	 */
	public Boolean getUrlEncode() {
		return isUrlEncode;
	}

	public void setUrlEncode(Boolean urlEncode) {
		this.isUrlEncode = urlEncode;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public ReqFile getFile() {
		return file;
	}

	public void setFile(ReqFile file) {
		this.file = file;
	}

	/**
	 * reqTime is taken from DateUtil.nowLong when the object is constructed, so it marks creation
	 * time unless setReqTime overwrites it.
	 */
	public Long getReqTime() {
		return reqTime;
	}

	public void setReqTime(Long reqTime) {
		this.reqTime = reqTime;
	}

	/**
	 * 上传的文件（表单字段名、文件、文件名）
	 */
	public static class ReqFile implements Serializable {

		private String name;
		private File file;
		private String filename;

		/**
		 * ReqFile has no setters, so its three values are fixed by this constructor.
		 */
		public ReqFile(String name, File file, String filename) {
			this.name = name;
			this.file = file;
			this.filename = filename;
		}

		public String getName() {
			return name;
		}

		public File getFile() {
			return file;
		}

		public String getFilename() {
			return filename;
		}
	}
}
