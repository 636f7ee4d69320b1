package cn.net.brivedex.common.http.jdk.pojo;

/**
 * 请求端返回的HTTP数据（泛型标准）
 * 
 */
public interface ResObj {

	/**
	 * 解析
	 * 
	 * @param body 字符文本
	 * @return 返回泛型对象
	 */
	public ResObj parse(String body);
}
