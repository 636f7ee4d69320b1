/*
 * Sends an HTTP call described by a BaseReq and fills the caller's BaseRes with the outcome. get()
 * and post() build an HttpJdkUtil from the URL, headers and optional URL-encoding flag, add form
 * parameters, then send with the request's download flag; post() also attaches an optional file
 * and a non-blank body. Both pass the HttpResult to exec(), which copies status, headers and body
 * into res and stamps timing. The res passed in is the object returned.
 */
package cn.net.brivedex.common.send;

import cn.net.brivedex.common.http.jdk.HttpJdkUtil;
import cn.net.brivedex.common.http.jdk.pojo.ResData;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.ObjectUtil;
import cn.net.brivedex.common.util.StringUtil;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpJdkSender {

	private static final Logger logger = LoggerFactory.getLogger(HttpJdkSender.class);

	/**
	 * 【注意】如果要传请求体，一般不用 get()，要使用 post()，并指定请求方式
	 */
	public static <ReqObj extends BaseReq, ResObj extends BaseRes> ResObj get(String title, String url, ReqObj req, ResObj res) {
		logger.debug(title + "接口URL：{}", url);
		logger.debug(title + "接口请求头：{}", req.getHeaders());
		HttpJdkUtil httpJdkUtil;
		// A null isUrlEncode selects the overload without an encoding argument; any non-null value
		// is passed through explicitly.
		if (req.isUrlEncode == null) {
			httpJdkUtil = HttpJdkUtil.get(url).header(req.getHeaders());
		} else {
			httpJdkUtil = HttpJdkUtil.get(url, req.getUrlEncode()).header(req.getHeaders());
		}
		// form 参数
		Map<String, Object> params = req.getParams();
		if (MapUtil.isNotEmpty(params)) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				httpJdkUtil.form(entry.getKey(), entry.getValue());
			}
		}
		// Only URL, headers and form parameters are sent here; any file or body set on req is not
		// used by get().
		HttpResult<ResData> httpResult = httpJdkUtil.send(req.isDownload());
		return exec(title, httpResult, req, res);
	}

	public static <ReqObj extends BaseReq, ResObj extends BaseRes> ResObj post(String title, String url, ReqObj req, ResObj res) {
		logger.debug(title + " 接口URL：{}", url);
		logger.debug(title + " 接口请求头：{}", req.getHeaders());
		logger.debug(title + " 接口请求参数：{}", req.getParams());
		logger.debug(title + " 接口请求体：{}", req.getBody());
		HttpJdkUtil httpJdkUtil;
		if (req.isUrlEncode == null) {
			httpJdkUtil = HttpJdkUtil.post(url).header(req.getHeaders());
		} else {
			httpJdkUtil = HttpJdkUtil.post(url, req.getUrlEncode()).header(req.getHeaders());
		}
		// form 参数
		Map<String, Object> params = req.getParams();
		if (MapUtil.isNotEmpty(params)) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				httpJdkUtil.form(entry.getKey(), entry.getValue());
			}
		}
		// 添加文件
		BaseReq.ReqFile file = req.getFile();
		if (Objects.nonNull(file)) {
			httpJdkUtil.form(file.getName(), file.getFile(), file.getFilename());
		}
		// 输入流参数
		if (StringUtil.isNotBlank(req.getBody())) {
			httpJdkUtil.body(req.getBody());
		}
		HttpResult<ResData> httpResult = httpJdkUtil.send(req.isDownload());
		return exec(title, httpResult, req, res);
	}

	/**
	 * 请求执行，解析返回结果
	 */
	private static <ReqObj extends BaseReq, ResObj extends BaseRes> ResObj exec(String title, HttpResult<ResData> httpResult, ReqObj req, ResObj res) {
		try {
			// Status fields are filled first, so even a failed call leaves its code and message on
			// res.
			res.setErrCode(ObjectUtil.cast(httpResult.getCode()));
			res.setErrMsg(httpResult.getMsg());
			res.setSuccessHttp(httpResult.isSuccess());
			// 请求不成功直接返回
			if (!httpResult.isSuccess()) {
				logger.warn(title + " 接口HTTP失败：{} {}", res.getErrCode(), res.getErrMsg());
				// Returning here still runs the finally block, so timing is recorded on HTTP
				// failure too.
				return res;
			}
			// 请求成功
			ResData data = httpResult.getData();
			logger.debug(title + " 接口响应头：{}", data.getHeaders());
			logger.debug(title + " 接口响应体：{}", data.getBody());
			res.setHeaders(data.getHeaders());
			res.setBody(data.getBody());
			// The success check is asked of res only after its headers and body have been set.
			if (res.isSuccessData()) {
				logger.debug(title + " 接口成功：{}", res.toJSONString());
			} else {
				logger.warn(title + " 接口失败：{}", res.toJSONString());
			}
		} catch (Exception e) {
			res.setErrCode(ObjectUtil.cast(500));
			res.setErrMsg(title + " 接口HTTP异常");
			logger.error(res.getErrMsg(), e);
		} finally {
			res.setResTime(DateUtil.nowLong());
			// Elapsed time is response time minus req's recorded request time, e.g. 1500 − 1200 =
			// 300.
			res.setConsumeTime(res.getResTime() - req.getReqTime());
		}
		return res;
	}
}
