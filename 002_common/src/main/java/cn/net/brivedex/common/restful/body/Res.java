/*
 * Abstract response holder, generic in the error-code type, that subclasses finish by implementing
 * parse(JSONObject), isSuccess and defaultErrCode. Callers set decrypt and decryptParams first and
 * then call setBody. A non-blank body passes through decryptBody, which returns it unchanged here
 * and is meant to be overridden, is parsed as a JSON object, and that object goes to the subclass
 * parse. Headers hold lists of values, and getHeaderField returns the first one.
 */
package cn.net.brivedex.common.restful.body;

import cn.net.brivedex.common.util.CollectionUtil;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 响应体
 */
public abstract class Res<Code> {

    protected Code errCode;//错误代码
    protected String errMsg;//错误消息
    protected boolean decrypt = false;//是否解密
    protected Map<String, String> decryptParams;//参与解密的参数名称
    protected String body;//响应体
    protected Map<String, List<String>> headers;//响应头信息
    /**
     * Defaults to the moment the object is constructed unless setResTime replaces it.
     */
    protected Long resTime = DateUtil.nowLong();//接收完成时间
    /**
     * Nothing here fills this; it stays null until setConsumeTime is called.
     */
    protected Long consumeTime;//消耗的时间(从请求开始)

    public Res() {
    }

    public Res(Code errCode, String errMsg) {
        this();
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public Code getErrCode() {
        return errCode;
    }

    public void setErrCode(Code errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Long getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(Long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public boolean isDecrypt() {
        return decrypt;
    }

    public void setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
    }

    public Map<String, String> getDecryptParams() {
        return decryptParams;
    }

    public void setDecryptParams(Map<String, String> decryptParams) {
        this.decryptParams = decryptParams;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
        // A blank body is stored as is and never decrypted or parsed, so subclass fields keep
        // their defaults.
        if (StringUtil.isBlank(body)) {
            return;
        }
        if (this.isDecrypt()) {
            this.decryptBody(body);
        }
        // Reads this.body rather than the argument, so plaintext stored by an overriding
        // decryptBody is what gets parsed.
        this.parse(this.body);
    }

    public String decryptBody(String body) {
        this.body = body;
        return this.body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getHeaderField(String key){
        if(MapUtil.isEmpty(headers)){
            return null;
        }

        // Uses the map's own key matching; e.g. Content-Type mapped to [a, b] returns a.
        List<String> list = headers.get(key);
        if(CollectionUtil.isEmpty(list)){
            return null;
        }

        return list.get(0);
    }

    /**
     * 接收完成时间
     */
    public Long getResTime() {
        return resTime;
    }

    public void setResTime(Long resTime) {
        this.resTime = resTime;
    }

    /**
     * 解析响应体文本
     *
     * @param resBody 响应体文本
     */
    public Res parse(String resBody) {
        JSONObject jsonObject = JSON.parseObject(resBody);
        // Clears body before handing off, so after setBody the raw text is gone unless the
        // subclass parse sets it again.
        this.body = null;

        return this.parse(jsonObject);
    }

    /**
     * 默认错误码
     */
    public abstract Code defaultErrCode();

    /**
     * 解析赋值
     *
     * @param jsonObject 响应体 json
     */
    public abstract Res parse(JSONObject jsonObject);

    /**
     * 业务是否成功
     */
    public abstract boolean isSuccess();

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return this.toJSONString();
    }
}
