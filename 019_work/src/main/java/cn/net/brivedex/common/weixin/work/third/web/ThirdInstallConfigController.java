package cn.net.brivedex.common.weixin.work.third.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 套件安装配置界面
 *
 * 只需要处理套件安装时给予的临时授权码即可
 */
public class ThirdInstallConfigController {

    /**
     * 日志
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * 授权配置页面，记录回调参数
     * @param authCode 临时授权码
     * @param expiresIn 过期时间
     * @param state state 参数
     * @return 固定返回 success
     */
    public String configPage(String authCode,
                             Integer expiresIn,
                             String state) {
        logger.debug("授权成功后回调：临时授权码 {} 过期时间 {} state {}", authCode, expiresIn, state);
        return "success";
    }

}
