package cn.net.brivedex.common.result;

/**
 * HTTP 请求结果（代码为 HTTP 状态码，200 为成功）
 *
 * @param <T> 结果数据类型
 */
public class HttpResult<T> extends DefaultResult<Integer, T> {

    @Override
    public Integer defaultSuccessCode() {
        return 200;
    }

    @Override
    public Integer defaultErrorCode() {
        return 500;
    }
}
