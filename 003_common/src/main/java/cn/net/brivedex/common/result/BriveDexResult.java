/*
 * Builds response objects as JSON maps whose fixed keys (code, msg, desc, data, consumeTime) carry
 * an outcome. All success, error and fail factories go through the three-argument constructor,
 * which writes code and msg and then data. Success is judged only by comparing the stored code
 * with DEFAULT_SUCCESS_CODE. Setters return the same object through the overridden put, so calls
 * can be chained.
 */
package cn.net.brivedex.common.result;

import cn.net.brivedex.common.util.ObjectUtil;
import cn.net.brivedex.common.util.StringUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

@Deprecated
public class BriveDexResult<T> extends JSONObject {

    protected static final long serialVersionUID = 1L;
    // 代码字段名
    public static final String CODE_TAG = "code";
    // 信息字段名
    public static final String MSG_TAG = "msg";
    // 详情字段名
    public static final String DESC_TAG = "desc";
    // 数据字段名
    public static final String DATA_TAG = "data";
    // 消费时间字段名
    public static final String CONSUME_TIME_TAG = "consumeTime";

    // 返回参数码 成功
    public static String DEFAULT_SUCCESS_CODE = "success";
    // 返回参数码 失败
    public static String DEFAULT_ERROR_CODE = "error";

    // 返回参数 成功
    public static String DEFAULT_SUCCESS_MSG = "操作成功";
    // 返回参数 失败
    public static String DEFAULT_ERROR_MSG = "操作失败";

    public BriveDexResult() {
    }

    /**
     * Writes go straight to the map's put rather than the overridden put, because only the map
     * entries are needed here and chaining is not.
     */
    public BriveDexResult(String p_code, String p_msg) {
        super.put(CODE_TAG, p_code);
        super.put(MSG_TAG, p_msg);
    }

    public BriveDexResult(String p_code, String p_msg, T data) {
        this(p_code, p_msg);
        // The data entry is written even when data is null, so every factory result goes through
        // this same step.
        super.put(DATA_TAG, data);
    }

    public static BriveDexResult success() {
        return success(DEFAULT_SUCCESS_MSG);
    }

    public static BriveDexResult success(String p_msg) {
        return new BriveDexResult(DEFAULT_SUCCESS_CODE, p_msg, null);
    }

    /**
     * A String argument resolves to success(String p_msg) as the more specific overload, so a
     * String payload must be passed through success(p_msg, data).
     */
    public static <T> BriveDexResult success(T data) {
        return success(DEFAULT_SUCCESS_MSG, data);
    }

    public static <T> BriveDexResult success(String p_msg, T data) {
        return new BriveDexResult(DEFAULT_SUCCESS_CODE, p_msg, data);
    }

    public boolean isSuccess() {
        // Reads DEFAULT_SUCCESS_CODE at call time, so fail("success", "x") passes the same test as
        // success().
        return StringUtil.equals(DEFAULT_SUCCESS_CODE, getCode());
    }

    public static BriveDexResult error() {
        return error(DEFAULT_ERROR_MSG);
    }

    public static BriveDexResult error(String p_msg) {
        return new BriveDexResult(DEFAULT_ERROR_CODE, p_msg, null);
    }

    public static <T> BriveDexResult error(String p_msg, T data) {
        return new BriveDexResult(DEFAULT_ERROR_CODE, p_msg, data);
    }

    /**
     * Lets the caller choose any code, and it always stores a null data entry.
     */
    public static BriveDexResult fail(String p_code, String p_msg) {
        return new BriveDexResult(p_code, p_msg, null);
    }

    @Override
    public BriveDexResult put(String p_key, Object p_value) {
        super.put(p_key, p_value);
        return this;
    }

    public BriveDexResult setCode(String p_code) {
        return put(CODE_TAG, p_code);
    }

    public String getCode() {
        return this.getString(CODE_TAG);
    }

    public BriveDexResult setMsg(String p_msg) {
        return put(MSG_TAG, p_msg);
    }

    public String getMsg() {
        return this.getString(MSG_TAG);
    }

    public BriveDexResult setDesc(String p_desc) {
        return put(DESC_TAG, p_desc);
    }

    public String getDesc() {
        return this.getString(DESC_TAG);
    }

    public BriveDexResult setConsumeTime(Integer consumeTime) {
        return put(CONSUME_TIME_TAG, consumeTime);
    }

    public Integer getConsumeTime() {
        return getInteger(CONSUME_TIME_TAG);
    }

    public BriveDexResult setData(T data) {
        return put(DATA_TAG, data);
    }

    public T getData() {
        // No type check happens here beyond ObjectUtil.cast, so the caller's T must match what
        // setData or the constructor stored.
        return ObjectUtil.cast(get(DATA_TAG));
    }

    public String getTip() {
        // Converts data with JSON.toJSON before formatting, so nested objects show up in the
        // one-line summary together with msg, code and the isSuccess flag.
        return String.format("内容：【%s】，代码：【%s】，数据：【%s】，是否成功：【%b】", getMsg(), getCode(), JSON.toJSON(getData()), isSuccess());
    }
}
