/*
 * Lists seven HTTP request methods, each carrying a value and a label that are both the uppercase
 * method name.
 */
package cn.net.brivedex.common.http.apache;

/**
 * HTTP Method
 */
public enum Method {
    GET("GET", "GET"),
    POST("POST", "POST"),
    HEAD("HEAD", "HEAD"),
    OPTIONS("OPTIONS", "OPTIONS"),
    PUT("PUT", "PUT"),
    DELETE("DELETE", "DELETE"),
    TRACE("TRACE", "TRACE");

    private final String value;
    private final String label;

    Method(String value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Returns the first constructor argument, identical to the label for every constant.
     */
    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
