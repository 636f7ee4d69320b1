/*
 * Checks a signature with a remote soter verify_signature endpoint and returns the outcome. The
 * static method builds the URL with the access token as a query parameter, posts openid, the
 * signed string and the signature as a JSON body, parses the reply into a JsonNode and copies the
 * fields that are present into a ResponseObj. Only the shared logger is kept between calls.
 */
package cn.net.brivedex.plugin.wechat.miniprogram.util.soteverifysignature;

import cn.net.brivedex.common.http.jdk.HttpJdkUtil;
import cn.net.brivedex.common.http.jdk.pojo.ResData;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.JacksonMapper;
import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessTokenUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <!-- SoterVerifyUtil -->
 *
 * 校验签名（verify_signature）
 **/
public class SoterVerifyUtil {

    private static Logger logger = LoggerFactory.getLogger(SoterVerifyUtil.class);

    /**
     * 校验签名，根据返回值 return.getOk() 判断签名结果
     *
     * @param openid 用户 openid
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param jsonString 待验签字符串
     * @param jsonSignature 待验签签名
     * @return 返回参数 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj getSoterVerifySignature(String openid, String accessToken, String jsonString, String jsonSignature) throws IOException {
        // Every field starts as null; any field missing from the reply stays null.
        ResponseObj pojo = new ResponseObj();

        // 根据 accessToken 拼接 url
        String url = AccessTokenUtil.API_HOST + "/cgi-bin/soter/verify_signature?access_token=" + accessToken;
        // 日志中不输出 access_token
        logger.debug("url = {}", url.substring(0, url.indexOf('?')));

        // 组装参数
        Map<String, String> params = new HashMap<String, String>();
        // The keys are the wire names the endpoint reads; the map is serialized into a JSON object
        // body such as {"openid":...,"json_string":...,"json_signature":...}.
        params.put("openid", openid);
        params.put("json_string", jsonString);
        params.put("json_signature", jsonSignature);
        logger.debug("params = {}", params);

        // 发送请求得到 ResData
        HttpResult<ResData> result = HttpJdkUtil.post(url).body(JacksonMapper.toJson(params)).send();
        // The raw reply text is taken from the ResData inside the HttpResult and then parsed as
        // JSON.
        String bodyRes = result.getData().getBody();
        JsonNode jsonNode = JacksonMapper.toNode(bodyRes);

        // 处理响应
        logger.debug("jsonNode = {}", jsonNode);
        // Each field is copied only if the reply has it, so a reply without is_ok leaves ok as
        // null rather than false.
        if (jsonNode.has("errcode"))
            pojo.setErrcode(jsonNode.get("errcode").asInt());
        if (jsonNode.has("errmsg"))
            pojo.setErrmsg(jsonNode.get("errmsg").asText());
        if (jsonNode.has("is_ok"))
            pojo.setOk(jsonNode.get("is_ok").asBoolean());
        // The object is serialized back to JSON here only for debug output.
        logger.debug("pojo = {}", JacksonMapper.toJson(pojo));
        return pojo;
    }




    // Inner

    /**
     * 响应对象 ResponseObj
     */
    public static class ResponseObj {

        /** is_ok	是否验签成功（true：成功；false：失败） */
        private Boolean isOk;
        /** errcode	错误码 */
        private Integer errcode;
        /** errmsg	错误信息 */
        private String errmsg;

        /**
         * Returns null when the reply had no is_ok, so unboxing the result straight into a boolean
         * throws a NullPointerException.
         */
        public Boolean getOk() {
            return isOk;
        }

        public void setOk(Boolean ok) {
            isOk = ok;
        }

        public Integer getErrcode() {
            return errcode;
        }

        public void setErrcode(Integer errcode) {
            this.errcode = errcode;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }
    }
}
