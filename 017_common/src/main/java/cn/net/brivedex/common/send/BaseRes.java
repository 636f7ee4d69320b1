/*
 * Holds the outcome of one outbound HTTP call and turns its response text into typed results. A
 * sender fills in the status, message, headers and HTTP success, then hands the text to setBody.
 * setBody can decrypt the text and then runs parse. parse has the subclass read the code and
 * message first. Only if the data then counts as successful does it dispatch on bodyType to the
 * matching parse hook. Subclasses supply the code and data types, the success test and JSON
 * rendering, and override whichever hooks their payload needs.
 */
package cn.net.brivedex.common.send;

import cn.net.brivedex.common.util.CollectionUtil;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.MapUtil;
import cn.net.brivedex.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRes<Code, Data> implements Serializable {
	private Logger logger = LoggerFactory.getLogger(BaseRes.class);

	protected String title;
	protected Code errCode;
	protected String errMsg;
	protected Map<String, List<String>> headers;
	protected BodyType bodyType;
	protected String body;
	protected Data data;
	/**
	 * Starts as an empty list, so getDataList is non-null unless setDataList is given null.
	 */
	protected List<Data> dataList = new ArrayList<>();
	protected boolean successHttp;
	protected boolean decrypt;
	protected Map<String, String> decryptParams;
	protected Long resTime;
	protected Long consumeTime;

	protected abstract void initData();

	/**
	 * initData runs last, after bodyType defaults to str, decryption is off and resTime is
	 * stamped; senders overwrite resTime when the response arrives.
	 */
	public BaseRes() {
		this.bodyType = BodyType.str;
		this.decrypt = false;
		this.resTime = DateUtil.nowLong();
		initData();
	}

	public BaseRes(Code errCode, String errMsg) {
		this();
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Code getErrCode() {
		return errCode;
	}

	public void setErrCode(Code errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public boolean isSuccessHttp() {
		return successHttp;
	}

	public void setSuccessHttp(boolean successHttp) {
		this.successHttp = successHttp;
	}

	public Long getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(Long consumeTime) {
		this.consumeTime = consumeTime;
	}

	public boolean isDecrypt() {
		return decrypt;
	}

	public void setDecrypt(boolean decrypt) {
		this.decrypt = decrypt;
	}

	public Map<String, String> getDecryptParams() {
		return decryptParams;
	}

	public void setDecryptParams(Map<String, String> decryptParams) {
		this.decryptParams = decryptParams;
	}

	public BodyType getBodyType() {
		return bodyType;
	}

	public void setBodyType(BodyType bodyType) {
		this.bodyType = bodyType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
		// A blank body is still stored but never parsed, so code, message and data keep whatever
		// values they already had.
		if (StringUtil.isBlank(body)) {
			return;
		}
		// The raw text is stored first and then replaced by the decrypted text, so parse always
		// sees what getBody returns.
		if (isDecrypt()) {
			this.body = decryptBody(body);
		}
		parse(this.body);
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public List<Data> getDataList() {
		return dataList;
	}

	public void setDataList(List<Data> dataList) {
		this.dataList = dataList;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	/**
	 * Returns only the first value for the key, or null when the map is null or empty or the key
	 * has no values.
	 */
	public String getHeaderField(String key) {
		if (MapUtil.isEmpty(this.headers)) {
			return null;
		}
		List<String> list = this.headers.get(key);
		if (CollectionUtil.isEmpty(list)) {
			return null;
		}
		return list.get(0);
	}

	public Long getResTime() {
		return resTime;
	}

	public void setResTime(Long resTime) {
		this.resTime = resTime;
	}

	/**
	 * 返回后需解密
	 * 重写该方法
	 *
	 * @return String 返回解密数据
	 */
	public String decryptBody(String body) {
		// The default keeps the text unchanged; a subclass that turns on decrypt overrides this to
		// return the plain text.
		this.body = body;
		return this.body;
	}

	/**
	 * 解析响应结果
	 */
	public BaseRes parse(String resBody) {
		parseCodeMsg(resBody);
		// parseCodeMsg must set whatever isSuccessData checks; on failure the body-type hooks are
		// skipped and data stays unset.
		if (!isSuccessData()) {
			return this;
		}
		switch (this.bodyType) {
			case str:
				parseStr(resBody);
				break;
			case obj:
				parseObj(resBody);
				break;
			case arr:
				parseArr(resBody);
				break;
			case file:
				parseFile(resBody);
				break;
			default:
				logger.warn("未知的响应体类型：{}", this.bodyType);
		}
		return this;
	}

	public abstract BaseRes parseCodeMsg(String resBody);

	public BaseRes parseStr(String resBody) {
		return this;
	}

	public BaseRes parseObj(String resBody) {
		return this;
	}

	public BaseRes parseArr(String resBody) {
		return this;
	}

	public BaseRes parseFile(String resBody) {
		return this;
	}

	public abstract Code successDataCode();

	public abstract boolean isSuccessData();

	/**
	 * True only when both the transport and the payload succeeded; a 200 response carrying an
	 * error code still yields false.
	 */
	public boolean isSuccess() {
		return isSuccessHttp() && isSuccessData();
	}

	public abstract String toJSONString();

	@Override
	public String toString() {
		return super.toString();
	}
}
