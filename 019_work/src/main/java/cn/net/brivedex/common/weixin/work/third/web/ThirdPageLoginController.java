package cn.net.brivedex.common.weixin.work.third.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 套件页面登录
 */
public class ThirdPageLoginController {

    /**
     * 日志
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 登陆页，记录请求参数
     *
     * @param code  成员授权的code
     * @param state 重定向后带上的state参数
     * @return 固定返回 login...
     */
    public String login(String code, String state) {
        logger.info("进入 PageLoginController login ...");
        logger.info("code = {}, state = {}", code, state);
        return "login...";
    }

}
