/*
 * Specializes the generic result with integer codes: 0 plus a success message by default, 500 plus
 * a failure message on error, and isSuccess compares the stored code with 0.
 */
package cn.net.brivedex.common.weixin.work.pojo;

import cn.net.brivedex.common.result.DefaultResult;

/**
 * 微信开发专用请求结果对象
 *
 * @param <Obj> 结果数据类型
 */
public class WechatResult<Obj> extends DefaultResult<Integer, Obj> {

    @Override
    public Integer defaultSuccessCode() {
        return 0;
    }

    public String defaultSuccessMsg() {
        return "操作成功";
    }

    @Override
    public Integer defaultErrorCode() {
        return 500;
    }

    public String defaultErrorMsg() {
        return "操作失败";
    }

    /**
     * A result counts as successful only when its code matches the success default of 0.
     */
    public boolean isSuccess() {
        return defaultSuccessCode() == getCode();
    }

}
