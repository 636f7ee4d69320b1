package cn.net.brivedex.common.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    public static Timer newTimer(TimerTask p_ttPrint, String p_name) {
        return newTimer(p_ttPrint, p_name, false);
    }

    public static Timer newTimer(TimerTask p_ttPrint, String p_name, boolean p_flag_cancel) {
        Timer timer = new Timer(p_name);
        timer.schedule(p_ttPrint, 0L);
        if (p_flag_cancel) timer.cancel();
        return timer;
    }
}
