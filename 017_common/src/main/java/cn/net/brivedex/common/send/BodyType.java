/*
 * Lists the kinds of request or response body, each carrying a short code value and a Chinese
 * display label exposed through two getters.
 */
package cn.net.brivedex.common.send;

/**
 * 请求体、响应体类型
 */
public enum BodyType {

	/** 字符串 */
	str("str", "字符串"),

	/** 对象 */
	obj("obj", "对象"),

	/** 数组 */
	arr("arr", "数组"),

	/** 文件下载 */
	file("file", "文件下载");

	private final String value;
	private final String label;

	BodyType(String value, String label) {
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
