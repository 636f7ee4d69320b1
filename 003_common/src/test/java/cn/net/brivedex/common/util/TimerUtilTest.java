package cn.net.brivedex.common.util;

import org.junit.jupiter.api.Test;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        timer.cancel();
    }
}
