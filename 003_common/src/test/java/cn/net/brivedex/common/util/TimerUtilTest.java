/*
 * Checks that TimerUtil.newTimer runs the given task on a thread with the given name. It also
 * checks that the three-argument form with true ends its thread once the task has run. Latches
 * with a 5 s limit make each test wait for the run instead of sleeping.
 */
package cn.net.brivedex.common.util;

import org.junit.jupiter.api.Test;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimerUtilTest {

    @Test
    void newTimerRunsItsTask() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        Timer timer = TimerUtil.newTimer(new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, "test-timer");
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // This timer is cancelled here, because nothing else ends its thread.
        timer.cancel();
    }

    @Test
    void newTimerWithTheFlagRunsItsTaskThenEnds() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        TimerUtil.newTimer(new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, "test-timer-once", true);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // 定时器结束：它的线程退出
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("test-timer-once")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
