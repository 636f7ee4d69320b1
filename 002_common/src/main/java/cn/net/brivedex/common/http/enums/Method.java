/*
 * Enumerates HTTP request methods; each constant stores its uppercase verb twice, as value and
 * label, and exposes both through read-only getters.
 */
package cn.net.brivedex.common.http.enums;

/**
 * Http请求的方式
 *
 */
public enum Method {

    get("GET", "GET"),
    post("POST", "POST"),
    head("HEAD", "HEAD"),
    options("OPTIONS", "OPTIONS"),
    put("PUT", "PUT"),
    delete("DELETE", "DELETE"),
    trace("TRACE", "TRACE")
    ;

    private final String value;
    private final String label;

    Method(String value, String label) {
        this.value = value;
        this.label = label;
    }


    /**
     * The constant's own name is lowercase, so use this for the verb: post gives "POST".
     */
    public String getValue(){
        return this.value;
    }

    public String getLabel() {
        return label;
    }

}
