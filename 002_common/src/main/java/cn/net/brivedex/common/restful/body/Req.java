/*
 * Abstract request holder with the body text, upload details, an encryption flag with the names of
 * fields to encrypt, and a start timestamp. setBody goes through encryptBody when encrypt is true,
 * so subclasses override encryptBody to transform the body; the base version just stores it
 * unchanged.
 */
package cn.net.brivedex.common.restful.body;

import cn.net.brivedex.common.http.pojo.Uploader;
import cn.net.brivedex.common.util.DateUtil;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 请求体
 */
public abstract class Req {

    protected boolean encrypt = false;//是否加密

    protected Map<String, String> encryptParams;//参与加密的参数名称(其他参数存明文)

    protected String body;//请求体

    protected Uploader uploader;//上传文件信息

    /**
     * Defaults to the moment the object is constructed unless setReqTime replaces it.
     */
    protected Long reqTime = DateUtil.nowLong();//请求开始时间

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public Map<String, String> getEncryptParams() {
        return encryptParams;
    }

    public void setEncryptParams(Map<String, String> encryptParams) {
        this.encryptParams = encryptParams;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
        // encrypt must be set before setBody, or the body is stored as plain text.
        if(isEncrypt()){
            this.encryptBody(body);
        }
    }

    public String encryptBody(String body) {
        this.body = body;
        return body;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    public Long getReqTime() {
        return reqTime;
    }

    public void setReqTime(Long reqTime) {
        this.reqTime = reqTime;
    }

    public String toJSONString() {
        // Output comes from fastjson's bean serialisation of this object's getters.
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return this.toJSONString();
    }
}
