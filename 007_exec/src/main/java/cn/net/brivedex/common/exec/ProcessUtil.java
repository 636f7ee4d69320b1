/*
 * Turns a started Process into an R result. With wait, the error stream is drained on a pool
 * thread while the calling thread reads standard output, and then the exit code is recorded.
 * Without wait, two daemon threads drain both streams and an empty R is returned at once.
 */
package cn.net.brivedex.common.exec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

/**
 * 进程结果工具类
 * 同步等待时读取进程的标准输出和错误输出，等待进程结束并记录退出值；不等待时立即返回，不取输出和退出值
 */
public class ProcessUtil {

	/**
	 * 获取进程执行结果
	 * @param process 进程
	 * @param wait 是否同步等待进程结束
	 * @return 执行结果
	 */
	public static R getProcessR(Process process, boolean wait) throws IOException, InterruptedException {
		R r = new R();
		if (!wait) {
			// 不等待：输出另起线程读完丢弃，避免缓冲区写满导致进程阻塞，立即返回
			discard(process.getInputStream());
			discard(process.getErrorStream());
			return r;
		}
		// 错误输出另起线程读取，避免缓冲区写满导致进程阻塞
		CompletableFuture<String> errorStr = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
		// read runs on the calling thread until standard output closes.
		r.setInputStr(read(process.getInputStream()));
		// If read failed on the pool thread, join rethrows its RuntimeException wrapped in a
		// CompletionException.
		r.setErrorStr(errorStr.join());
		r.setWaitFor(process.waitFor());
		// Once waitFor has returned, exitValue gives the same code without throwing.
		r.setExitValue(process.exitValue());
		return r;
	}

	private static void discard(InputStream in) {
		Thread thread = new Thread(() -> {
			try (InputStream is = in) {
				while (is.read(new byte[1024]) != -1) {
				}
			} catch (IOException ignored) {
			}
		});
		// The readers are daemon threads, so they never keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	private static String read(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try (InputStream is = in) {
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// The IOException is wrapped unchecked so read can be used inside the supplyAsync
			// lambda.
			throw new RuntimeException(e);
		}
		// The bytes are decoded with the platform default charset.
		return out.toString();
	}
}
