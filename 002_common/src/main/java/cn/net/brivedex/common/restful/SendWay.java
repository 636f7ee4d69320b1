/*
 * Request sending modes: plain GET, form POST, JSON POST, or file upload.
 */
package cn.net.brivedex.common.restful;

/**
 * 发送(RESTful)请求方式
 */
public enum SendWay {

    GET, POST, POST_JSON, UPLOAD

}
