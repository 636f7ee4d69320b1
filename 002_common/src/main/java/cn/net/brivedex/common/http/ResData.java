/*
 * Holds an HTTP response body with its headers, each header name mapping to a list of values.
 * Objects come only from the static build methods, which chain through the private constructors;
 * setters can change both fields later, and getHeaderField reads one header's first value.
 */
package cn.net.brivedex.common.http;

import cn.net.brivedex.common.util.CollectionUtil;
import cn.net.brivedex.common.util.MapUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ResData implements Serializable {

    private String body;

    private Map<String, List<String>> headers;

    private ResData() {
        super();
    }

    private ResData(String body) {
        this();
        this.body = body;
    }

    private ResData(String body, Map<String, List<String>> headers) {
        this(body);
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /**
     * The constructors are private, so these factories are the only way to make one from outside;
     * any field not passed stays null.
     */
    public static ResData build() {
        return new ResData();
    }

    public static ResData build(String body) {
        return new ResData(body);
    }

    public static ResData build(String body, Map<String, List<String>> headers) {
        return new ResData(body, headers);
    }

    /**
     * Returns null when there are no headers, or the key is absent or has an empty list; otherwise
     * the first value, so ["a","b"] gives "a".
     */
    public String getHeaderField(String key) {
        if (MapUtil.isEmpty(headers)) {
            return null;
        }
        List<String> list = headers.get(key);
        if (CollectionUtil.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public String toString() {
        return "ResData{" +
                "body='" + body + '\'' +
                ", headers=" + headers +
                '}';
    }
}
