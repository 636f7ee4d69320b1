/*
 * Deprecated front end that sends a BaseReq through the JDK-based HTTP helper and fills a BaseRes.
 * Each public entry point only picks a SendWay and passes it to exec. exec normalises the header
 * map and runs the request through getMyRes01. It then copies status, message, headers and HTTP
 * success into the response, parses the body only on HTTP success, and stamps response and elapsed
 * time. MyHttpRes carries the result between the two steps in a form that does not depend on the
 * client; getMyRes02 builds the same shape with the Apache helper.
 */
package cn.net.brivedex.common.send;

import cn.net.brivedex.common.http.apache.HttpApacheResult;
import cn.net.brivedex.common.http.apache.HttpApacheUtil;
import cn.net.brivedex.common.http.jdk.HttpJdkUtil;
import cn.net.brivedex.common.http.jdk.pojo.ResData;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.ObjectUtil;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * new {@link HttpApacheUtil}
 * new {@link HttpApacheSender}
 *
 * new {@link HttpJdkUtil}
 * new {@link HttpJdkSender}
 */
@Deprecated
public class SendUtil {

	private static final Logger logger = LoggerFactory.getLogger(SendUtil.class);

	/** get 请求 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes>
	ResObj get(String title, String url, ReqObj req, ResObj res, Map<String, String> header) {
		return exec(SendWay.GET, title, url, req, res, header);
	}

	/** get 下载文件请求 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes>
	ResObj getFile(String title, String url, ReqObj req, ResObj res, Map<String, String> header) {
		return exec(SendWay.GET_FILE, title, url, req, res, header);
	}

	/** post 请求，参数为字符串 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes>
	ResObj post(String title, String url, ReqObj req, ResObj res, Map<String, String> header) {
		return exec(SendWay.POST, title, url, req, res, header);
	}

	/** post 请求，请求体为 form 表单提交 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes>
	ResObj postForm(String title, String url, ReqObj req, ResObj res, Map<String, String> header) {
		return exec(SendWay.POST_FORM, title, url, req, res, header);
	}

	/** post 下载文件请求，参数为字符串 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes>
	ResObj postFile(String title, String url, ReqObj req, ResObj res, Map<String, String> header) {
		return exec(SendWay.POST_FILE, title, url, req, res, header);
	}

	/** post 文件上传请求 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes>
	ResObj upload(String title, String url, ReqObj req, ResObj res, Map<String, String> header) {
		return exec(SendWay.UPLOAD, title, url, req, res, header);
	}

	/**
	 * The title is set before sending, so it is present on the response even when the call fails.
	 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes>
	ResObj exec(SendWay sendWay, String title, String url, ReqObj req, ResObj res, Map<String, String> header) {
		// A null or empty header map is replaced with a new HashMap, so the helpers always get a
		// non-null map.
		if (header == null || header.isEmpty()) {
			header = Maps.newHashMap();
		}
		res.setTitle(title);
		try {
			MyHttpRes myHttpRes = getMyRes01(sendWay, title, url, req, header);
			res.setErrCode(ObjectUtil.cast(myHttpRes.code));
			res.setErrMsg(myHttpRes.msg);
			// Headers are copied even on HTTP failure, where MyHttpRes leaves them null, so a
			// failed response ends with null headers.
			res.setHeaders(myHttpRes.headers);
			res.setSuccessHttp(myHttpRes.ok);
			if (myHttpRes.ok) {
				logger.debug(title + "接口响应头：{}", myHttpRes.headers);
				logger.debug(title + "接口响应体：{}", myHttpRes.body);
				res.setBody(myHttpRes.body);
				if (res.isSuccessData()) {
					logger.debug(title + "接口成功：{}", res.toJSONString());
				} else {
					logger.warn(title + "接口失败：{}", res.toJSONString());
				}
			} else {
				logger.warn(title + "请求 HTTP 失败：{} {}", myHttpRes.code, myHttpRes.msg);
			}
		} catch (Exception e) {
			// Exceptions from the helper or from parsing set code 500 and a fixed message, while
			// the title is kept for the log line.
			res.setErrCode(ObjectUtil.cast(500));
			res.setErrMsg("请求 HTTP 异常");
			logger.error(title + res.getErrMsg(), e);
		}
		// This runs after the try and catch, so timing is set on success, HTTP failure and caught
		// exceptions alike; e.g. reqTime 500 and now 820 give consumeTime 320.
		res.setResTime(DateUtil.nowLong());
		res.setConsumeTime(res.getResTime() - req.getReqTime());
		return res;
	}

	/**
	 * Plain carrier between the two steps; body and headers stay null unless the request
	 * succeeded.
	 */
	static class MyHttpRes {
		private Integer code;
		private String msg;
		private boolean ok;
		private String body;
		private Map<String, List<String>> headers;
	}

	/**
	 * jdk 请求封装
	 */
	private static <ReqObj extends BaseReq, ResObj extends BaseRes>
	MyHttpRes getMyRes01(SendWay sendWay, String title, String url, ReqObj req, Map<String, String> header) {
		// A null sendWay makes the switch throw NullPointerException, which exec catches and
		// reports as code 500.
		MyHttpRes myRes = new MyHttpRes();
		HttpResult<ResData> httpResult = null;
		logger.debug(title + "接口URL：{}", url);
		switch (sendWay) {
			case GET:
				httpResult = HttpJdkUtil //
						.get(url) //
						.header(header) //
						.send();
				break;
			case GET_FILE:
				// The file variants differ from their plain twins only in passing true to send.
				httpResult = HttpJdkUtil //
						.get(url) //
						.header(header) //
						.send(true);
				break;
			case POST:
				logger.debug(title + "接口请求体：{}", req.getBody());
				httpResult = HttpJdkUtil //
						.post(url) //
						.header(header) //
						.body(req.getBody()) //
						.send();
				break;
			case POST_FORM:
				// Parameters are logged in their encoded form and then added one by one as form
				// fields; a null or empty map sends a form with no fields.
				logger.debug(title + "接口请求体：{}", HttpJdkUtil.toParamStr(req.getParams()));
				HttpJdkUtil jdkUtil = HttpJdkUtil.post(url).header(header);
				Map<String, Object> reqParams = req.getParams();
				if (reqParams != null && !reqParams.isEmpty()) {
					for (Map.Entry<String, Object> entry : reqParams.entrySet()) {
						jdkUtil.form(entry.getKey(), entry.getValue());
					}
				}
				httpResult = jdkUtil.send();
				break;
			case POST_FILE:
				logger.debug(title + "接口请求体：{}", req.getBody());
				httpResult = HttpJdkUtil //
						.post(url) //
						.header(header) //
						.body(req.getBody()) //
						.send(true);
				break;
			case UPLOAD:
				// Upload sends only the optional single file, with no parameters or string body.
				HttpJdkUtil httpJdkUtil = HttpJdkUtil.post(url).header(header);
				// 添加文件
				BaseReq.ReqFile reqFile = req.getFile();
				if (Objects.nonNull(reqFile)) {
					httpJdkUtil.form(reqFile.getName(), reqFile.getFile(), reqFile.getFilename());
				}
				httpResult = httpJdkUtil.send();
				break;
			default:
				// Any other SendWay yields an error result, so ok is false and no body is read.
				httpResult = new HttpResult<>();
				httpResult.error("该 HTTP 请求方式不支持");
		}
		myRes.code = httpResult.getCode();
		myRes.msg = httpResult.getMsg();
		myRes.ok = httpResult.isSuccess();
		// Body and headers are read from ResData only on success, which keeps a failed result from
		// reaching its data.
		if (httpResult.isSuccess()) {
			ResData data = httpResult.getData();
			myRes.body = data.getBody();
			myRes.headers = data.getHeaders();
		}
		return myRes;
	}

	/**
	 * Apache 请求封装
	 */
	private static <ReqObj extends BaseReq, ResObj extends BaseRes>
	MyHttpRes getMyRes02(SendWay sendWay, String title, String url, ReqObj req, Map<String, String> header) {
		// Uses the same SendWay mapping as getMyRes01, with execute(true) in place of send(true)
		// for the file variants.
		MyHttpRes myRes = new MyHttpRes();
		HttpApacheResult result = null;
		logger.debug(title + "接口URL：{}", url);
		switch (sendWay) {
			case GET:
				result = HttpApacheUtil //
						.get(url) //
						.header(header) //
						.execute();
				break;
			case GET_FILE:
				result = HttpApacheUtil //
						.get(url) //
						.header(header) //
						.execute(true);
				break;
			case POST:
				logger.debug(title + "接口请求体：{}", req.getBody());
				result = HttpApacheUtil //
						.post(url) //
						.header(header) //
						.body(req.getBody()) //
						.execute();
				break;
			case POST_FORM:
				logger.debug(title + "接口请求体：{}", HttpJdkUtil.toParamStr(req.getParams()));
				HttpApacheUtil apacheUtil = HttpApacheUtil.post(url).header(header);
				Map<String, Object> reqParams = req.getParams();
				if (reqParams != null && !reqParams.isEmpty()) {
					for (Map.Entry<String, Object> entry : reqParams.entrySet()) {
						apacheUtil.form(entry.getKey(), entry.getValue());
					}
				}
				result = apacheUtil.execute();
				break;
			case POST_FILE:
				logger.debug(title + "接口请求体：{}", req.getBody());
				result = HttpApacheUtil //
						.post(url) //
						.header(header) //
						.body(req.getBody()) //
						.execute(true);
				break;
			case UPLOAD:
				HttpApacheUtil apacheUtil2 = HttpApacheUtil.post(url).header(header);
				// 添加文件
				BaseReq.ReqFile reqFile = req.getFile();
				if (Objects.nonNull(reqFile)) {
					apacheUtil2.form(reqFile.getName(), reqFile.getFile(), reqFile.getFilename());
				}
				result = apacheUtil2.execute();
				break;
			default:
				result = new HttpApacheResult();
				// The unsupported-method case is marked with status 500 and its message, so isOk
				// is false and the body is never read.
				result.setStatusCode(500);
				result.setMessage("该 HTTP 请求方式不支持");
		}
		myRes.code = result.getStatusCode();
		myRes.msg = result.getMessage();
		myRes.ok = result.isOk();
		if (result.isOk()) {
			myRes.body = result.body();
			myRes.headers = result.headers();
		}
		return myRes;
	}
}
