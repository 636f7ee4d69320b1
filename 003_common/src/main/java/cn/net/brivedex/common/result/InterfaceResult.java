/*
 * Uses the strings "success" and "error" as codes, so isSuccess holds only when code equals
 * "success".
 */
package cn.net.brivedex.common.result;

/**
 * 接口调用结果（代码为字符串）
 *
 * @param <T> 结果数据类型
 */
public class InterfaceResult<T> extends DefaultResult<String, T> {

    @Override
    public String defaultSuccessCode() {
        return "success";
    }

    @Override
    public String defaultErrorCode() {
        return "error";
    }
}
