/*
 * Enumerates the HTTP request methods; each constant stores a value and a label, both equal to its
 * own name, and getValue and getLabel return them unchanged.
 */
package cn.net.brivedex.common.http.jdk.enums;

/**
 * HTTP请求方式
 * 
 */
public enum Method {

	/**
	 * GET
	 */
	GET("GET", "GET"),
	/**
	 * POST
	 */
	POST("POST", "POST"),
	/**
	 * HEAD
	 */
	HEAD("HEAD", "HEAD"),
	/**
	 * OPTIONS
	 */
	OPTIONS("OPTIONS", "OPTIONS"),
	/**
	 * PUT
	 */
	PUT("PUT", "PUT"),
	/**
	 * DELETE
	 */
	DELETE("DELETE", "DELETE"),
	/**
	 * TRACE
	 */
	TRACE("TRACE", "TRACE");

	/**
	 * Method token sent on the request, such as POST.
	 */
	private final String value;
	private final String label;

	private Method(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return this.value;
	}

	public String getLabel() {
		return this.label;
	}
}
