/*
 * Maps an enterprise WeChat JSON reply onto the shared response fields by reading errcode and
 * errmsg, and counts a reply as successful only when errcode is the text "0".
 */
package cn.net.brivedex.common.weixin.work.inner.pojo;

import cn.net.brivedex.common.restful.body.Res;

import com.alibaba.fastjson.JSONObject;

/**
 * 企业微信接口响应体（errcode 为 0 时成功）
 */
public class WechatRes extends Res<String> {

    /**
     * 系统繁忙
     */
    @Override
    public String defaultErrCode() {
        return "-1";
    }

    /**
     * 解析 errcode 和 errmsg
     */
    @Override
    public Res parse(JSONObject jsonObject) {
        this.errCode = jsonObject.getString("errcode");
        this.errMsg = jsonObject.getString("errmsg");
        return this;
    }

    @Override
    public boolean isSuccess() {
        // If the reply has no errcode, errCode stays null and the reply counts as a failure.
        return "0".equals(errCode);
    }
}
