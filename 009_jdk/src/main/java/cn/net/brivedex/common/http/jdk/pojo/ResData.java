/*
 * Carries an HTTP response back to the requester as headers plus a text body or a file, with an
 * optional typed object. The build factories and constructors set these fields, and the fluent
 * setters return this for chaining.
 */
package cn.net.brivedex.common.http.jdk.pojo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回给请求端的HTTP数据
 * 
 */
public class ResData<Obj extends ResObj> implements Serializable {

	private String body;

	/**
	 * Typed payload of type Obj; no constructor fills it, so only setObj sets it.
	 */
	private Obj obj;

	private File file;

	/**
	 * Returns a raw ResData, so callers lose the Obj type argument.
	 */
	public static ResData build(Map<String, List<String>> headers) {
		return new ResData(headers);
	}

	public static ResData build(String body, Map<String, List<String>> headers) {
		return new ResData(body, headers);
	}

	public static ResData build(File file, Map<String, List<String>> headers) {
		return new ResData(file, headers);
	}

	/**
	 * Starts as an empty HashMap; constructors taking headers replace it with the given map
	 * itself, so a null argument leaves it null.
	 */
	private Map<String, List<String>> headers = new HashMap<String, List<String>>();

	/**
	 * HTTPS请求（预留）
	 */
	private List<HttpsCert> certs = new ArrayList<HttpsCert>();

	private ResData() {
		super();
	}

	private ResData(String body) {
		this();
		this.body = body;
	}

	public ResData(File file) {
		this();
		this.file = file;
	}

	public ResData(Map<String, List<String>> headers) {
		this();
		this.headers = headers;
	}

	public ResData(String body, Map<String, List<String>> headers) {
		this(body);
		this.headers = headers;
	}

	public ResData(File file, Map<String, List<String>> headers) {
		this(file);
		this.headers = headers;
	}

	public String getBody() {
		return body;
	}

	public ResData<Obj> setBody(String body) {
		this.body = body;
		return this;
	}

	public Obj getObj() {
		return obj;
	}

	public ResData<Obj> setObj(Obj obj) {
		this.obj = obj;
		return this;
	}

	public File getFile() {
		return file;
	}

	public ResData<Obj> setFile(File file) {
		this.file = file;
		return this;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public ResData<Obj> setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
		return this;
	}

	public List<HttpsCert> getCerts() {
		return certs;
	}

	/**
	 * Unlike the other setters this returns void, so it cannot be chained.
	 */
	public void setCerts(List<HttpsCert> certs) {
		this.certs = certs;
	}
}
