/*
 * Sends a request object to an HTTP endpoint and wraps the outcome in an InterfaceResult. sendGet,
 * sendPost and sendPostForJson each pass a SendWay to sendExec. sendExec logs the request, sends
 * requestObj.toString() through HttpConnectionUtil and, when HTTP succeeds, parses the body as
 * JSON into the caller's responseObj. The response object is filled in place on every path,
 * including HTTP failure and exceptions. The result ends as success, fail or error, decided first
 * by the HTTP outcome and then by responseObj.isSuccess().
 */
package cn.net.brivedex.common.restful;

import cn.net.brivedex.common.http.HttpConnectionUtil;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.restful.body.Req;
import cn.net.brivedex.common.restful.body.Res;
import cn.net.brivedex.common.util.DateUtil;

import com.alibaba.fastjson.JSON;

import org.slf4j.Logger;

/**
 * 接口发送工具类
 */
public class SendUtil {


    /**
     * get 方式发送
     * @param msgPre
     * @param url
     * @param requestObj
     * @param responseObj
     * @param logger
     * @param <RequestObj>
     * @param <ResponseObj>
     * @return
     */
    public static <RequestObj extends Req, ResponseObj extends Res> InterfaceResult<ResponseObj>
    sendGet(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Logger logger) {

        return sendExec(msgPre, url, requestObj, responseObj, logger, SendWay.GET);

    }

    /**
     * post 方式发送
     * @param msgPre
     * @param url
     * @param requestObj
     * @param responseObj
     * @param logger
     * @param <RequestObj>
     * @param <ResponseObj>
     * @return
     */
    public static <RequestObj extends Req, ResponseObj extends Res> InterfaceResult<ResponseObj>
    sendPost(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Logger logger) {

        return sendExec(msgPre, url, requestObj, responseObj, logger, SendWay.POST);

    }

    /**
     * post 方式发送(json数据格式)
     * @param msgPre
     * @param url
     * @param requestObj
     * @param responseObj
     * @param logger
     * @param <RequestObj>
     * @param <ResponseObj>
     * @return
     */
    public static <RequestObj extends Req, ResponseObj extends Res> InterfaceResult<ResponseObj>
    sendPostForJson(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Logger logger) {

        return sendExec(msgPre, url, requestObj, responseObj, logger, SendWay.POST_JSON);

    }

    /**
     * 接口报送执行
     * @param msgPre
     * @param url
     * @param requestObj
     * @param responseObj
     * @param logger
     * @return
     * @param sendWay
     * @param <RequestObj>
     * @param <ResponseObj>
     */
    public static <RequestObj extends Req, ResponseObj extends Res> InterfaceResult<ResponseObj>
    sendExec(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Logger logger, SendWay sendWay) {

        // This one object is returned on every path, including the exception path, so callers
        // never receive null.
        InterfaceResult result = new InterfaceResult<>();

        try {
            HttpResult httpResult = null;
            // The body sent is requestObj.toString(), so each Req subclass's toString sets the
            // wire format for all three send ways.
            logger.info(msgPre + "请求体：{}", requestObj.toString());
            switch (sendWay) {
                case GET:
                    httpResult = HttpConnectionUtil.sendGet(url, requestObj.toString());
                    break;
                case POST:
                    httpResult = HttpConnectionUtil.sendPost(url, requestObj.toString());
                    break;
                case POST_JSON:
                    httpResult = HttpConnectionUtil.sendPostForJson(url, requestObj.toString());
                    break;
                // Reached only by a SendWay constant not handled above; it builds an error
                // HttpResult instead of throwing, so the code below still runs.
                default:
                    httpResult = new HttpResult<>();
                    httpResult.error("该 HTTP 请求方式不支持");
                    break;
            }

            logger.info(msgPre + "响应体：{}", httpResult.getData());
            // http状态码
            if (httpResult.isSuccess()) {

                Object data = httpResult.getData();
                // The body goes through String.valueOf and is then parsed as JSON; a body that is
                // not JSON throws, and the catch turns that into the "exception" error code.
                responseObj.parse(JSON.parseObject(String.valueOf(data)));
                // Elapsed time is now minus the request's start time, in DateUtil.nowLong's unit,
                // narrowed to int; for example start 1000 and now 1250 give 250.
                responseObj.setConsumeTime(Long.valueOf(DateUtil.nowLong() - requestObj.getStartTime()).intValue());

                // 业务是否成功由响应实体判断
                if (responseObj.isSuccess()) {
                    // The message is msgPre followed by the response's own errMsg, even on
                    // success.
                    result.success(msgPre + responseObj.getErrMsg(), responseObj);
                    result.setConsumeTime(responseObj.getConsumeTime());
                    logger.info(result.toJSONString());
                } else {
                    // 需根据自定义错误代码 描述进行处理
                    result.fail(responseObj.getErrCode(), msgPre + responseObj.getErrMsg(), responseObj);
                    result.setConsumeTime(responseObj.getConsumeTime());
                    logger.warn(result.toJSONString());
                }

            } else {

                // The HTTP status code is copied into errCode as text, for example "500", so the
                // caller's response object also carries the failure.
                responseObj.setErrCode(String.valueOf(httpResult.getCode()));
                responseObj.setErrMsg(httpResult.getMsg());
                responseObj.setConsumeTime(Long.valueOf(DateUtil.nowLong() - requestObj.getStartTime()).intValue());

                result.error(String.format("%s接口调用失败：HTTP状态码 （%d），HTTP错误消息 （%s）", msgPre, httpResult.getCode(), httpResult.getMsg()), responseObj);
                result.setConsumeTime(responseObj.getConsumeTime());
                logger.error(result.toJSONString());
            }

        } catch (Exception e) {

            // The fixed code "exception" tells thrown failures apart from numeric HTTP status
            // codes.
            responseObj.setErrCode("exception");
            responseObj.setErrMsg(e.getMessage());
            responseObj.setConsumeTime(Long.valueOf(DateUtil.nowLong() - requestObj.getStartTime()).intValue());

            result.error(msgPre +"发生异常：" + e.getMessage(), responseObj);
            result.setConsumeTime(responseObj.getConsumeTime());
            // The exception is logged with its stack trace, unlike the other branches, which log
            // only the result JSON.
            logger.error(result.getMsg(), e);
        }

        return result;
    }



}
