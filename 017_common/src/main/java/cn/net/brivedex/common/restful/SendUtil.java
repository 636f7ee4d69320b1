/*
 * Sends an HTTP request built from a Req object and fills a caller-supplied Res object from the
 * reply, returning both wrapped in an InterfaceResult. The GET, POST, JSON POST and upload entry
 * points each pass a SendWay to sendExec, and the shorter overloads pass a null header map.
 * sendExec logs the request body, dispatches to the matching HttpUtil call, then copies body,
 * headers and timing into resObj and chooses success, fail or error for the result. resObj is
 * changed in place on each outcome path, including the exception path.
 */
package cn.net.brivedex.common.restful;

import cn.net.brivedex.common.http.HttpUtil;
import cn.net.brivedex.common.http.pojo.ResData;
import cn.net.brivedex.common.restful.body.Req;
import cn.net.brivedex.common.restful.body.Res;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.result.InterfaceResult;
import cn.net.brivedex.common.util.DateUtil;

import java.util.Map;

import org.slf4j.Logger;

public class SendUtil {

	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	sendGet(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Logger logger) {
		return sendGet(msgPre, url, requestObj, resObj, null, logger);
	}

	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	sendGet(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Map<String, String> header, Logger logger) {
		return sendExec(msgPre, url, requestObj, resObj, header, logger, SendWay.GET);
	}

	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	sendPost(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Logger logger) {
		return sendPost(msgPre, url, requestObj, resObj, null, logger);
	}

	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	sendPost(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Map<String, String> header, Logger logger) {
		return sendExec(msgPre, url, requestObj, resObj, header, logger, SendWay.POST);
	}

	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	sendPostForJson(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Logger logger) {
		return sendPostForJson(msgPre, url, requestObj, resObj, null, logger);
	}

	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	sendPostForJson(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Map<String, String> header, Logger logger) {
		return sendExec(msgPre, url, requestObj, resObj, header, logger, SendWay.POST_JSON);
	}

	/**
	 * Upload sends requestObj.getUploader() instead of the body string; the body is still read and
	 * logged first.
	 */
	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	upload(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Logger logger) {
		return sendExec(msgPre, url, requestObj, resObj, null, logger, SendWay.UPLOAD);
	}

	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	upload(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Map<String, String> header, Logger logger) {
		return sendExec(msgPre, url, requestObj, resObj, header, logger, SendWay.UPLOAD);
	}

	/**
	 * The result ends in one of three states: success when the HTTP call succeeds and
	 * resObj.isSuccess() holds; fail when the HTTP call succeeds but that check does not, with the
	 * response errCode as the code; error when the HTTP call fails or anything throws.
	 */
	public static <RequestObj extends Req,ResponseObj extends Res> InterfaceResult<ResponseObj>
	sendExec(String msgPre, String url, RequestObj requestObj, ResponseObj resObj, Map<String, String> header, Logger logger, SendWay sendWay) {
		InterfaceResult<ResponseObj> result = new InterfaceResult<>();
		try {
			HttpResult<ResData> httpResult = null;

			// 请求对象
			String requestObjBody = requestObj.getBody();
			logger.info(msgPre + "请求体：{}", requestObjBody);

			// 准备请求
			switch (sendWay) {
				case GET:
					httpResult = HttpUtil.get(url, header, requestObjBody);
					break;
				case POST:
					httpResult = HttpUtil.post(url, header, requestObjBody);
					break;
				case POST_JSON:
					httpResult = HttpUtil.postJson(url, header, requestObjBody);
					break;
				case UPLOAD:
					httpResult = HttpUtil.upload(url, header, requestObj.getUploader());
					break;
				default:
					// An unhandled SendWay gets a failed HttpResult, so it takes the HTTP-failure
					// branch below instead of leaving httpResult null.
					httpResult = new HttpResult<>();
					httpResult.error("该 HTTP 请求方式不支持");
			}
			// HTTP调用结束
			logger.info(msgPre + "响应体：{}", httpResult.getData());
			if (httpResult.isSuccess()) {
				ResData resData = httpResult.getData();
				// Body and headers are copied before resObj.isSuccess() is called, so any check it
				// makes on them sees this response.
				resObj.setBody(resData.getBody());
				resObj.setHeaders(resData.getHeaders());
				resObj.setResTime(DateUtil.nowLong());
				// Elapsed time is response time minus the request's own reqTime, in whatever unit
				// both share; for example, reqTime 1000 and resTime 1250 give 250.
				resObj.setConsumeTime(resObj.getResTime() - requestObj.getReqTime());
				if (resObj.isSuccess()) {
					result.success(msgPre + resObj.getErrMsg(), resObj);
					logger.info(result.toJSONString());
				} else {
					result.fail(String.valueOf(resObj.getErrCode()), msgPre + resObj.getErrMsg(), resObj);
					logger.warn(result.toJSONString());
				}
				// The result's consume time mirrors the response object's on every branch.
				result.setConsumeTime(resObj.getConsumeTime());
			} else {
				// The HTTP status code and message go into the response object's error fields, so
				// callers reading resObj see transport failures the same way as business errors.
				resObj.setErrCode(String.valueOf(httpResult.getCode()));
				resObj.setErrMsg(httpResult.getMsg());
				resObj.setResTime(DateUtil.nowLong());
				resObj.setConsumeTime(resObj.getResTime() - requestObj.getReqTime());
				result.error(String.format("%s接口调用失败：HTTP状态码 （%d），HTTP错误消息 （%s）", msgPre, httpResult.getCode(), httpResult.getMsg()),
						resObj);
				result.setConsumeTime(resObj.getConsumeTime());
				logger.error(result.toJSONString());
			}
		} catch (Exception e) {
			// Any exception from sending or mapping lands here; errCode becomes the literal
			// "exception" and the exception message, possibly null, becomes errMsg.
			resObj.setErrCode("exception");
			resObj.setErrMsg(e.getMessage());
			resObj.setResTime(DateUtil.nowLong());
			resObj.setConsumeTime(resObj.getResTime() - requestObj.getReqTime());
			result.error(msgPre + "发生异常：" + e.getMessage(), resObj);
			result.setConsumeTime(resObj.getConsumeTime());
			logger.error(result.getMsg(), e);
		}
		// A result object is returned whether the call succeeded, failed or threw.
		return result;
	}

}
