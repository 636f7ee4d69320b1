/*
 * Handles a user lookup response by running the base WechatRes parsing, then printing the raw JSON
 * only when that parsing reports success.
 */
package cn.net.brivedex.common.weixin.work.inner.server_api.pojo.address_book;

import cn.net.brivedex.common.restful.body.Res;
import cn.net.brivedex.common.weixin.work.inner.pojo.WechatRes;

import com.alibaba.fastjson.JSONObject;

public class GetUserRes extends WechatRes {

    /**
     * 解析 JSON 对象
     * @param jsonObject
     * @return
     */
    @Override
    public Res parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Failed responses return here without printing, and no user fields are read in either
        // case.
        if (!this.isSuccess())
            return this;

        System.out.println("待解析的响应结果： " + jsonObject);

        return this;
    }
}
