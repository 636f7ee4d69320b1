/*
 * Fluent builder that starts an external process. Callers set the commands, extra environment
 * entries and the wait flag, then call exec. exec starts the process and hands it to
 * ProcessUtil.getProcessR. Failures are caught and recorded rather than thrown.
 */
package cn.net.brivedex.common.exec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 执行指令生成器|创建
 * 支持链式生成
 * 支持ProcessBuilder方式
 * 环境变量在当前进程环境变量的基础上追加
 * </pre>
 */
public class ProcessBuilderGenerate {

	private static Logger logger = LoggerFactory.getLogger(ProcessBuilderGenerate.class);

	// 执行指令
	private List<String> commands;

	// 是否同步等待
	private boolean isWait = false;

	// 追加的环境变量
	private Map<String, String> env = new HashMap<String, String>();

	/**
	 * 开启链式编程
	 * @return
	 */
	public static ProcessBuilderGenerate build() {
		return new ProcessBuilderGenerate();
	}

	public ProcessBuilderGenerate commands(List<String> commands) {
		this.commands = commands;
		return this;
	}

	public ProcessBuilderGenerate putEnv(String key, String value) {
		this.env.put(key, value);
		return this;
	}

	public ProcessBuilderGenerate wait(boolean wait) {
		this.isWait = wait;
		return this;
	}

	/**
	 * 执行创建ProcessBuilder
	 * @return
	 */
	public R exec() {
		// Created up front so that if ProcessBuilder setup or start throws, for example on a null
		// or empty command list, the catch still has an object to store the message in.
		R r = new R();
		try {
			logger.debug("============================= 执行指令开始 ===============================");
			logger.debug("执行指令：{}", commands);
			logger.debug("环境变量：{}", env.keySet());
			ProcessBuilder builder = new ProcessBuilder(commands);
			// environment() starts as a copy of this JVM's environment, so putAll adds to it and
			// overrides any inherited keys of the same name.
			builder.environment().putAll(env);
			Process process = builder.start();
			r = ProcessUtil.getProcessR(process, isWait);
		} catch (Exception e) {
			r.setExceptionStr(e.getMessage());
			logger.error("执行指令异常", e);
		}
		return r;
	}
}
