/*
 * Pairs each HTTP verb sent on the wire (value) with a label; upload is the only constant whose
 * two differ, sending POST while labelled UPLOAD.
 */
package cn.net.brivedex.common.http.enums;

public enum Method {

	/** GET **/
	get("GET", "GET"),

	/** POST **/
	post("POST", "POST"),

	/** 上传文件 **/
	upload("POST", "UPLOAD"),

	/** HEAD **/
	head("HEAD", "HEAD"),

	/** OPTIONS **/
	options("OPTIONS", "OPTIONS"),

	/** PUT **/
	put("PUT", "PUT"),

	/** DELETE **/
	delete("DELETE", "DELETE"),

	/** TRACE **/
	trace("TRACE", "TRACE"),
	;

	/**
	 * Verb to put in the request line, so upload and post both yield POST here.
	 */
	private final String value;
	private final String label;

	private Method(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

}
