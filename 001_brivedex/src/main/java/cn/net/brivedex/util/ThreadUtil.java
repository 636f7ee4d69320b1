/*
 * Helpers for finding live threads and for starting a miniprogram's access-token thread. getThread
 * looks a thread up by id or by name suffix among the threads Thread.enumerate returns.
 * tokenThread hands the miniprogram's appId and secret to AccessTokenUtil.runThread with an
 * AccessToken whose storeToken hook links the token to the miniprogram and records the calling
 * thread's id, name and state. That hook also stops the thread once the miniprogram's interrupt
 * flag is set. The private methods list threads in other ways: from the current group, from the
 * root group, and through ThreadMXBean.
 */
package cn.net.brivedex.util;

import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessToken;
import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessTokenUtil;
import cn.net.brivedex.pojo.Miniprogram;
import cn.net.brivedex.service.RedisService;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtil {

    static Logger logger = LoggerFactory.getLogger(ThreadUtil.class);

    /**
     * Returns the first enumerated thread whose id matches, or null when there is none. The Long
     * argument is unboxed for the comparison, so a null id throws.
     */
    public static Thread getThread(Long threadId) {
        // 根据线程 threadID 获取线程
        Thread thread = null;
        Thread[] threads = new Thread[Thread.activeCount()];
        Thread.enumerate(threads);
        for (Thread t : threads) {
            if (t == null) {
                continue;
            }
            if (t.getId() == threadId) {
                thread = t;
                break;
            }
        }
        return thread;
    }

    public static Thread getThread(String appId) {
        // 根据线程名称结尾的 appId 获取线程
        Thread thread = null;
        Thread[] threads = new Thread[Thread.activeCount()];
        Thread.enumerate(threads);
        for (Thread t : threads) {
            if (t == null) {
                continue;
            }
            String name = t.getName();
            // Unlike the id lookup, this loop doesn't stop at a match. When several names end with
            // appId, the last one enumerated is returned, and an empty appId matches every thread.
            if (name.endsWith(appId)) {
                thread = t;
            }
        }
        return thread;
    }

    public static void tokenThread(Miniprogram miniprogram, RedisService redisService) {
        // 初始化令牌

        String title = miniprogram.getTitle();
        String appId = miniprogram.getAppId();
        String appSecret = miniprogram.getAppSecret();

        AccessTokenUtil.runThread(appId, appSecret, null, null, new AccessToken() {
            @Override
            public void storeToken() {
                // super.storeToken runs first, so the token is stored before the miniprogram is
                // pointed at this AccessToken and the thread record is updated.
                super.storeToken();
                miniprogram.setAccessToken(this);

                takeToken();
                logger.info("微信小程序： 【{} {}】, 应用令牌已刷新", title, appId);
                // Thread.currentThread() is whichever thread calls storeToken. This is how the
                // record learns the id, name and state that checkThead otherwise copies from the
                // live thread.
                miniprogram.getThread().setId(Thread.currentThread().getId());
                miniprogram.getThread().setName(Thread.currentThread().getName());
                miniprogram.getThread().setState(Thread.currentThread().getState());
                // The interrupt flag set by the controller takes effect here. The thread stops
                // itself only on its next token store, so stopping waits until then.
                if (miniprogram.getThread().isInterrupt()) {
                    logger.warn("微信小程序： 【{} {}】, 线程中断： {}", title, appId, miniprogram.getThread().isInterrupt());
                    Thread.currentThread().stop();
                }
            }
        });
    }

    /**
     * Prints every enumerated thread name and calls interrupt on each thread whose name starts
     * with the token-thread prefix, printing its interrupted status first. The array is returned
     * with any null slots left in place.
     */
    private Thread[] getThread01() {
        // 打印所有线程名称，并中断小程序令牌线程
        Thread[] threads = new Thread[Thread.activeCount()];
        Thread.enumerate(threads);
        for (Thread thread : threads) {
            if (thread == null) {
                continue;
            }
            String threadName = thread.getName();
            System.out.println("threadName = " + threadName);
            if (threadName.startsWith("wechat-miniprogram-token")) {
                boolean interrupted = thread.isInterrupted();
                System.out.println("interrupted = " + interrupted);
                thread.interrupt();
            }
        }
        return threads;
    }

    private Thread[] getThread02() {
        // 从根线程组获取全部线程

        ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup parentGroup;
        // Follows parent links until getParent returns null, reaching the root group, so the
        // enumeration below also covers threads outside the current group.
        while ((parentGroup = rootGroup.getParent()) != null) {
            rootGroup = parentGroup;
        }

        Thread[] threads = new Thread[rootGroup.activeCount()];
        rootGroup.enumerate(threads);

        for (Thread thread : threads) {
            if (thread == null) {
                continue;
            }
            String threadName = thread.getName();
            System.out.println("threadName = " + threadName);
        }
        return threads;
    }

    private ThreadInfo[] getThread03() {
        // 通过 ThreadMXBean 获取全部线程信息
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        // getThreadInfo gives null entries for threads that ended between getAllThreadIds and this
        // call, which the null check below skips.
        ThreadInfo[] threadInfos = threadBean.getThreadInfo(threadBean.getAllThreadIds());

        for (ThreadInfo thread : threadInfos) {
            if (thread == null) {
                continue;
            }
            String threadName = thread.getThreadName();
            System.out.println("threadName = " + threadName);
        }

        return threadInfos;
    }

}
