package cn.net.brivedex.common.exec;

/**
 * Runtime.exec 执行指令工具类
 */
public class RuntimeUtil {

	/**
	 * 执行指令
	 * @param commands 指令及参数
	 * @param wait 是否同步等待
	 * @return 执行结果
	 */
	public static R exec(String[] commands, boolean wait) {
		return RuntimeGenerate.build().wait(wait).exec(commands);
	}
}
