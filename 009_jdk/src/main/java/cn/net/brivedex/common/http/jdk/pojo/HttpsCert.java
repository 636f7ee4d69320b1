package cn.net.brivedex.common.http.jdk.pojo;

import java.io.Serializable;

/**
 * HTTPS请求的证书信息（预留）
 * 
 */
public class HttpsCert implements Serializable {
}
