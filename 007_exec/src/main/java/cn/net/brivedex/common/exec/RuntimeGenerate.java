/*
 * Builds and runs an operating-system process through Runtime.exec as a fluent chain: build()
 * creates an instance, command/commands, envp, dir and wait set its state, and exec() launches it.
 * Each launching overload logs the request, starts the process with the environment from toEnvp()
 * and the working directory, and passes the Process and the wait flag to ProcessUtil.getProcessR
 * to produce an R. Failures are caught and their message is stored in R's exception text rather
 * than thrown, so callers inspect the returned R.
 */
package cn.net.brivedex.common.exec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 执行指令生成器|创建
 * 支持链式生成
 * 支持Runtime.exec方式
 * 默认执行模式，直接调用操作系统，无交互
 * 支持读取标准输出流
 * 支持设置环境变量
 * 注：指令中如果含有重定向（|>>等），请直接单个Runtime.exec执行，无须补交给此类处理
 * </pre>
 */
public class RuntimeGenerate {

	private static Logger logger = LoggerFactory.getLogger(RuntimeGenerate.class);

	// 执行指令
	private String command;
	// 执行指令
	private List<String> commands;

	/**
	 * 开启链式编程
	 * @return
	 */
	public static RuntimeGenerate build() {
		return new RuntimeGenerate();
	}

	/**
	 * 执行创建Runtime
	 * @return
	 */
	public R exec() {
		// A fresh R keeps exitValue -1, so when neither command nor commands is set the result
		// reports isSuccess() false with empty messages.
		R r = new R();
		try {

			if (command != null && command.trim().length() != 0) {
				r = exec(command);
			}

			// Checked after the single command, so when both are set the list also runs and its
			// result replaces the first one.
			if (commands != null && !commands.isEmpty()) {
				r = exec(commands);
			}

		} catch (Exception e) {
			r.setExceptionStr(e.getMessage());
			logger.error("执行指令异常", e);
		}
		return r;
	}

	public R exec(String command) {
		R r = new R();
		try {
			// The single-string Runtime.exec form splits the command on whitespace without a
			// shell, so quoting, pipes and redirects are not interpreted.
			logger.debug("============================= 执行指令开始 ===============================");
			logger.debug("执行指令：{}", command);
			logger.debug("环境变量：{}", envp);
			logger.debug("工作目录：{}", dir);
			// 执行指令
			Process process = Runtime.getRuntime().exec(command, toEnvp(), dir);
			r = ProcessUtil.getProcessR(process, isWait);
		} catch (Exception e) {
			r.setExceptionStr(e.getMessage());
			logger.error("执行指令异常", e);
		}
		return r;
	}

	public R exec(String... commands) {

		R r = new R();
		try {
			// Each array element reaches the process as one argument, so spaces inside an element
			// stay intact.
			logger.debug("============================= 执行指令开始 ===============================");
			logger.debug("执行指令：{}", Arrays.asList(commands));
			logger.debug("环境变量：{}", envp);
			logger.debug("工作目录：{}", dir);
			// 执行指令
			Process process = Runtime.getRuntime().exec(commands, toEnvp(), dir);
			r = ProcessUtil.getProcessR(process, isWait);
		} catch (Exception e) {
			r.setExceptionStr(e.getMessage());
			logger.error("执行指令异常", e);
		}
		return r;
	}

	public R exec(List<String> commands) {
		// Converted to an array so the varargs overload does the launching and error handling.
		String[] commandArray = commands.stream().toArray(String[]::new);
		return exec(commandArray);
	}


	/*******************************************************************************************************************************************************
	 * 设置commond命令
	 */

	// 是否同步等待
	private boolean isWait = false;

	// 不建议使用
	// 理：程序中设置环境变量
	// 环境变量列表， A=1 B=2 C=3 转化成 new String[]{A=1, B=2, C=3}
	// RuntimeGenerate.build().command(s).envp("A","1").envp("B","2").envp("C","3").exec();
	private Map<String, String> envp = new HashMap<String, String>();

	// 不建议使用命令执行命令
	// 理：直接指定dir执行命令
	// 如： cd /etc/init.d && ./java-rpm
	// 如：cd ./bin && /etc/init.d/nginx start
	private File dir = null;

	public RuntimeGenerate command(String command) {
		this.command = command;
		return this;
	}

	public RuntimeGenerate commands(List<String> commands) {
		this.commands = commands;
		return this;
	}

	public RuntimeGenerate wait(boolean wait) {
		this.isWait = wait;
		return this;
	}

	public RuntimeGenerate envp(Map<String, String> envp) {

		if (envp == null || envp.isEmpty()) {
			return this;
		}
		for (Map.Entry<String, String> entry : envp.entrySet()) {
			envp(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public RuntimeGenerate envp(String key, String value) {
		this.envp.put(key, value);
		return this;
	}

	private String[] toEnvp() {
		// Returning null instead of an empty array makes the child inherit this JVM's environment;
		// a non-empty array replaces it entirely, so variables such as PATH are gone unless added
		// too.
		if (envp == null || envp.isEmpty()) {
			return null;
		}
		List<String> envpListTmp = new ArrayList<String>();
		// Each entry becomes KEY=VALUE, e.g. key A with value 1 gives A=1; HashMap iteration
		// leaves the array order unfixed.
		for (Map.Entry<String, String> entry : envp.entrySet()) {
			String env = entry.getKey() + "=" + entry.getValue();
			envpListTmp.add(env);
		}
		return envpListTmp.stream().toArray(String[]::new);
	}

	/**
	 * A null dir, the default, runs the process in the JVM's current working directory.
	 */
	public RuntimeGenerate dir(File dir) {
		this.dir = dir;
		return this;
	}

}
