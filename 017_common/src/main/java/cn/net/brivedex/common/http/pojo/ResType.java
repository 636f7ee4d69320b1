package cn.net.brivedex.common.http.pojo;

/**
 * 响应结果的类型
 */
public enum ResType {

	/** 字符串 **/
	string,

	/** 文件（响应内容存为临时文件，结果为文件路径） **/
	file

}
