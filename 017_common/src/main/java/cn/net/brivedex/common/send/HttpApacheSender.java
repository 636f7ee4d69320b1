/*
 * Sends a BaseReq through the Apache-based HTTP helper and fills a BaseRes supplied by the caller.
 * get and post each build the request from the req's headers and parameters and execute it with
 * the req's download flag. Both pass the result to exec, which copies status and message and
 * parses the body only when HTTP succeeded. exec also stamps the response time and the elapsed
 * time.
 */
package cn.net.brivedex.common.send;

import cn.net.brivedex.common.http.apache.HttpApacheResult;
import cn.net.brivedex.common.http.apache.HttpApacheUtil;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.ObjectUtil;
import cn.net.brivedex.common.util.StringUtil;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpApacheSender {

	private static final Logger logger = LoggerFactory.getLogger(HttpApacheSender.class);

	/**
	 * 【注意】如果要传请求体，一般不用 get()，要使用 post()，并指定请求方式
	 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes> ResObj get(String title, String url, ReqObj req, ResObj res) {
		logger.debug(title + "接口URL：{}", url);
		logger.debug(title + "接口请求头：{}", req.getHeaders());
		// get attaches the req's parameters as form fields and ignores its body and file.
		HttpApacheUtil apacheUtil = HttpApacheUtil.get(url).header(req.getHeaders());
		// form 参数
		Map<String, Object> params = req.getParams();
		if (MapUtil.isNotEmpty(params)) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				apacheUtil.form(entry.getKey(), entry.getValue());
			}
		}
		// The download flag decides how the helper executes the request; its result then goes to
		// exec.
		HttpApacheResult apacheResult = apacheUtil.execute(req.isDownload());
		return exec(title, apacheResult, req, res);
	}

	public static <ReqObj extends BaseReq, ResObj extends BaseRes> ResObj post(String title, String url, ReqObj req, ResObj res) {
		logger.debug(title + " 接口URL：{}", url);
		logger.debug(title + " 接口请求头：{}", req.getHeaders());
		logger.debug(title + " 接口请求参数：{}", req.getParams());
		logger.debug(title + " 接口请求体：{}", req.getBody());
		HttpApacheUtil apacheUtil = HttpApacheUtil.post(url).header(req.getHeaders());
		// form 参数
		Map<String, Object> params = req.getParams();
		if (MapUtil.isNotEmpty(params)) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				apacheUtil.form(entry.getKey(), entry.getValue());
			}
		}
		// 添加文件
		BaseReq.ReqFile reqFile = req.getFile();
		// At most one file is attached, under the form name given by the req.
		if (Objects.nonNull(reqFile)) {
			apacheUtil.form(reqFile.getName(), reqFile.getFile(), reqFile.getFilename());
		}
		// 输入流参数
		if (StringUtil.isNotBlank(req.getBody())) {
			apacheUtil.body(req.getBody());
		}
		HttpApacheResult apacheResult = apacheUtil.execute(req.isDownload());
		return exec(title, apacheResult, req, res);
	}

	/**
	 * The status code becomes the Code type through ObjectUtil.cast, so it must fit the response's
	 * Code type parameter.
	 */
	private static <ReqObj extends BaseReq, ResObj extends BaseRes> ResObj exec(String title
			, HttpApacheResult httpResult, ReqObj req, ResObj res) {
		try {
			res.setErrCode(ObjectUtil.cast(httpResult.getStatusCode()));
			res.setErrMsg(httpResult.getMessage());
			res.setSuccessHttp(httpResult.isOk());
			// 请求不成功直接返回
			if (!httpResult.isOk()) {
				logger.warn(title + " 接口HTTP失败：{} {}", res.getErrCode(), res.getErrMsg());
				return res;
			}
			// 请求成功
			logger.debug(title + " 接口响应头：{}", httpResult.headers());
			// 响应体只能读取一次
			String body = httpResult.body();
			// The body is held in a local and reused for both logging and setBody, since the
			// result allows only one read.
			logger.debug(title + " 接口响应体：{}", body);
			res.setHeaders(httpResult.headers());
			res.setBody(body);
			if (res.isSuccessData()) {
				logger.debug(title + " 接口成功：{}", res.toJSONString());
			} else {
				logger.warn(title + " 接口失败：{}", res.toJSONString());
			}
		} catch (Exception e) {
			// Any exception, including one thrown by a subclass parser, replaces the code with 500
			// and the message with a fixed text.
			res.setErrCode(ObjectUtil.cast(500));
			res.setErrMsg(title + " 接口HTTP异常");
			logger.error(res.getErrMsg(), e);
		} finally {
			res.setResTime(DateUtil.nowLong());
			// Elapsed time is response time minus request time, e.g. reqTime 1000 and resTime 1250
			// give 250.
			res.setConsumeTime(res.getResTime() - req.getReqTime());
		}
		return res;
	}

}
