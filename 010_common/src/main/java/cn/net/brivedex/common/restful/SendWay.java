/*
 * Lists the HTTP sending styles that SendUtil.sendExec switches on.
 */
package cn.net.brivedex.common.restful;

/**
 * 接口发送方式
 */
public enum SendWay {
    GET,
    POST,
    POST_JSON,
}
