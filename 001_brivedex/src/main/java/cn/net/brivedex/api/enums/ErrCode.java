/*
 * Defines a fixed set of API result codes, each pairing a six-digit code string with a Chinese
 * label for responses.
 */
package cn.net.brivedex.api.enums;

/**
 * <p>
 * 功能描述：错误码
 * </p>
 */
public enum ErrCode {

    api_000000("000000", "操作成功"),
    api_400000("400000", "请求参数不完整"),
    api_400001("400001", "appId 不合法"),
    api_400002("400002", "权限校验失败"),
    api_400003("400003", "请求已失效"),
    /**
     * Has the same label as api_400000, so the label alone does not tell the two codes apart.
     */
    api_400009("400009", "请求参数不完整");

    private final String value;
    private final String label;

    private ErrCode(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
