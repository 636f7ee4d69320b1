package cn.net.brivedex.common.restful;

import cn.net.brivedex.common.http.HttpUtil;
import cn.net.brivedex.common.http.pojo.ResData;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.restful.body.Req;
import cn.net.brivedex.common.restful.body.Res;
import cn.net.brivedex.common.util.DateUtil;

import java.util.Map;

import org.slf4j.Logger;

/**
 * RESTful 请求/响应工具
 */
public class SendUtil {

    /**
     * get形式调用接口
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param requestObj  请求体
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> sendGet(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Logger logger) {
        // Delegates with a null header map; extra headers come only through the longer overload.
        return sendGet(msgPre, url, requestObj, responseObj, null, logger);
    }

    /**
     * get形式调用接口
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param requestObj  请求体
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> sendGet(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Map<String, String> header, Logger logger) {

        return sendExec(msgPre, url, requestObj, responseObj, header, logger, SendWay.GET);

    }

    /**
     * post表单形式调用接口
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param requestObj  请求体
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> sendPost(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Logger logger) {
        return sendPost(msgPre, url, requestObj, responseObj, null, logger);
    }

    /**
     * post表单形式调用接口
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param requestObj  请求体
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> sendPost(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Map<String, String> header, Logger logger) {

        return sendExec(msgPre, url, requestObj, responseObj, header, logger, SendWay.POST);

    }

    /**
     * post请求(json形式)
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param requestObj  请求体
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> sendPostForJson(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Logger logger) {
        return sendPostForJson(msgPre, url, requestObj, responseObj, null, logger);
    }

    /**
     * post请求(json形式)
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param requestObj  请求体
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> sendPostForJson(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Map<String, String> header, Logger logger) {

        return sendExec(msgPre, url, requestObj, responseObj, header, logger, SendWay.POST_JSON);

    }

    /**
     * 上传文件
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     * @param requestObj  请求体(包含map参数放入表单 uploader 文件信息)
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> upload(String msgPre, String url, RequestObj requestObj, ResponseObj responseObj, Map<String, String> header, Logger logger) {

        return sendExec(msgPre, url, requestObj, responseObj, header, logger, SendWay.UPLOAD);

    }

    /**
     * 调用下游接口
     *
     * @param msgPre      发送消息前缀
     * @param url         请求地址
     * @param requestObj  请求体
     * @param responseObj 请求失败直接返回的响应体
     * @param logger      日志记录器
     * @param header      请求头
     * @param sendWay     请求方式
     */
    public static <RequestObj extends Req, ResponseObj extends Res>
    InterfaceResult<ResponseObj> sendExec(String msgPre, String url,
                                          RequestObj requestObj, ResponseObj responseObj, Map<String, String> header, Logger logger, SendWay sendWay) {
        // Every path fills this result, and exceptions raised inside the try are turned into an
        // error result rather than propagated.
        InterfaceResult<ResponseObj> result = new InterfaceResult();
        try {
            HttpResult<ResData> httpResult = null;

            // 请求体
            String requestObjBody = requestObj.getBody();
            logger.info(msgPre + "请求体：{}", requestObjBody);

            // A null sendWay throws here and ends in the exception branch with errCode
            // "exception".
            switch (sendWay) {
                case GET:
                    // GET sends no body; any parameters must already be in the url, and
                    // requestObjBody is only logged.
                    httpResult = HttpUtil.get(url, header);
                    break;
                case POST:
                    //请求下游
                    httpResult = HttpUtil.post(url, header, requestObjBody);
                    break;
                case POST_JSON:
                    httpResult = HttpUtil.postJson(url, header, requestObjBody);
                    break;
                case UPLOAD:
                    // Upload posts the body together with the file information from getUploader.
                    httpResult = HttpUtil.post(url, header, requestObjBody, requestObj.getUploader());
                    break;
                default:
                    // Reached only for a SendWay not listed above; it builds a failed result so
                    // the failure branch reports it and httpResult is never null below.
                    httpResult = new HttpResult<ResData>();
                    httpResult.error("该 HTTP 请求方式不支持");
            }
            //响应体
            logger.info(msgPre + "响应体：{}", httpResult.getData());

            // 处理请求结果
            if (httpResult.isSuccess()) {
                ResData resData = httpResult.getData();
                // The caller's responseObj is filled in and returned inside the result, so fields
                // left over from earlier use stay unless overwritten here.
                responseObj.setBody(resData.getBody());
                responseObj.setResTime(DateUtil.nowLong());//接收完成时间
                // Elapsed time is resTime minus reqTime on the same clock, so reqTime must be set
                // before this call; for example, 1000 and 1250 give 250.
                responseObj.setConsumeTime(responseObj.getResTime() - requestObj.getReqTime());//处理耗时
                //业务处理结果
                if (responseObj.isSuccess()) {
                    result.success(msgPre + responseObj.getErrMsg(), responseObj);
                    logger.info(result.toJSONString());
                } else {
                    // String concatenation turns a null error code into the text "null".
                    result.fail(responseObj.getErrCode() + "", msgPre + responseObj.getErrMsg(), responseObj);
                    logger.warn(result.toJSONString());
                }

                // 计算消耗的调用时间 (从请求开始)
                result.setConsumeTime(responseObj.getConsumeTime());
            } else {
                // The HTTP status code is stored as text so it fits the same errCode field as
                // business codes.
                responseObj.setErrCode(httpResult.getCode() + "");
                responseObj.setErrMsg(httpResult.getMsg());
                responseObj.setResTime(DateUtil.nowLong());//接收完成时间
                responseObj.setConsumeTime(responseObj.getResTime() - requestObj.getReqTime());//处理耗时

                // 最终业务处理结果
                result.error(String.format("%s接口调用失败：HTTP状态码 （%d），HTTP错误消息 （%s）",
                        msgPre, httpResult.getCode(), httpResult.getMsg()),
                        responseObj);

                // 计算消耗的调用时间 (从请求开始)
                result.setConsumeTime(responseObj.getConsumeTime());
                logger.error(result.toJSONString());
            }
        } catch (Exception e) {
            //接口异常，设置错误代码等信息
            responseObj.setErrCode("exception");
            responseObj.setErrMsg(e.getMessage());
            responseObj.setResTime(DateUtil.nowLong());//接收完成时间
            responseObj.setConsumeTime(responseObj.getResTime() - requestObj.getReqTime());//处理耗时

            result.error(msgPre + "发生异常：" + e.getMessage(), responseObj);
            // 计算消耗的调用时间 (从请求开始)
            result.setConsumeTime(responseObj.getConsumeTime());

            // The exception is logged with its stack trace, while the result keeps only its
            // message.
            logger.error(result.getMsg(), e);
        }
        return result;
    }


}
