/*
 * Creates a named timer that runs the given task once right away, and can queue a second task that
 * cancels the timer so its thread ends afterwards.
 */
package cn.net.brivedex.common.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    public static Timer newTimer(TimerTask p_timerTask, String p_name) {
        // Without cancelling, the timer's non-daemon thread stays alive after the task until the
        // caller cancels it.
        return newTimer(p_timerTask, p_name, false);
    }

    public static Timer newTimer(TimerTask p_timerTask, String p_name, boolean p_flag_cancel) {
        Timer timer = new Timer(p_name);
        timer.schedule(p_timerTask, 0L);
        // 任务执行完后再结束定时器（定时器线程按顺序执行任务）
        if (p_flag_cancel) timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, 0L);
        return timer;
    }
}
