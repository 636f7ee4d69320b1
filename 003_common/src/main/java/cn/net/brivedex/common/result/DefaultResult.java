/*
 * Result holder whose code, message and data are filled in place. success and error both go
 * through fail, which sets all three fields and returns this, so calls can be chained. Subclasses
 * supply the success and error codes, and isSuccess compares the stored code against the success
 * code. consumeTime is set only through its own setter.
 */
package cn.net.brivedex.common.result;

import com.alibaba.fastjson2.JSON;

import java.util.Objects;

/**
 * 通用结果对象
 *
 * @param <Code> 结果代码类型
 * @param <Data> 结果数据类型
 */
public abstract class DefaultResult<Code, Data> {

    // 代码
    private Code code;
    // 信息
    private String msg;
    // 数据
    private Data data;
    // 消费时间（毫秒）
    private Long consumeTime;

    /**
     * 成功代码
     */
    public abstract Code defaultSuccessCode();

    /**
     * 失败代码
     */
    public abstract Code defaultErrorCode();

    public DefaultResult<Code, Data> success(String msg, Data data) {
        return fail(defaultSuccessCode(), msg, data);
    }

    public DefaultResult<Code, Data> fail(Code code, String msg, Data data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        return this;
    }

    public DefaultResult<Code, Data> error(String msg) {
        return error(msg, null);
    }

    public DefaultResult<Code, Data> error(String msg, Data data) {
        return fail(defaultErrorCode(), msg, data);
    }

    public boolean isSuccess() {
        // Objects.equals accepts a null code, so a fresh result with no code set is not successful
        // unless defaultSuccessCode also returns null.
        return Objects.equals(defaultSuccessCode(), code);
    }

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Long getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(Long consumeTime) {
        this.consumeTime = consumeTime;
    }
}
