package cn.net.brivedex.plugin.wechat.miniprogram.util.qrcode;

import cn.net.brivedex.common.http.jdk.HttpJdkUtil;
import cn.net.brivedex.common.http.jdk.pojo.ResData;
import cn.net.brivedex.common.image.ImageUtil;
import cn.net.brivedex.common.result.HttpResult;
import cn.net.brivedex.common.util.FileUtil;
import cn.net.brivedex.common.util.JacksonMapper;
import cn.net.brivedex.common.util.StringUtil;
import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessTokenUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <!-- QrCodeUtil -->
 *
 * 获取小程序二维码（createQRCode、getwxacode、getwxacodeunlimit）
 **/
public class QrCodeUtil {

    private static Logger logger = LoggerFactory.getLogger(QrCodeUtil.class);

    /**
     * 获取小程序二维码（createQRCode）
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param path        扫码进入的小程序页面路径
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj createQRCode(String accessToken, String path) throws IOException {
        // A null width means the request carries only the path key.
        return createQRCode(accessToken, path, null);
    }

    /**
     * 获取小程序二维码（createQRCode）
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param path        扫码进入的小程序页面路径
     * @param width       二维码的宽度
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj createQRCode(String accessToken, String path, Integer width) throws IOException {
        // 拼接 url
        String url = AccessTokenUtil.API_HOST + "/cgi-bin/wxaapp/createwxaqrcode?access_token=" + accessToken;
        // 日志中不输出 access_token
        logger.debug("url = {}", url.substring(0, url.indexOf('?')));

        // 组装参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path", path);
        // A null width is omitted, so the server picks its default size.
        if (width != null) {
            params.put("width", width);
        }
        logger.debug("params = {}", params);

        // 发送请求并处理响应
        ResponseObj pojo = processResponse(url, JacksonMapper.toJson(params));
        logger.debug("pojo = {}", JacksonMapper.toJson(pojo));

        return pojo;
    }

    /**
     * 获取小程序二维码（getwxacode）
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param path        扫码进入的小程序页面路径
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj getWxacode(String accessToken, String path) throws IOException {
        // The width is passed as null, so the request carries only the path key.
        return getWxacode(accessToken, path, null, null, null, null, null);
    }

    /**
     * 获取小程序二维码（getwxacode）
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param path        扫码进入的小程序页面路径
     * @param env_version 要打开的小程序版本，正式版为 release，体验版为 trial，开发版 develop，仅在微信外打开时生效
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj getWxacode(String accessToken, String path, String env_version) throws IOException {
        return getWxacode(accessToken, path, env_version, null, null, null, null);
    }

    /**
     * 获取小程序二维码（getwxacode）
     * <p>
     * 注：目前请求中只发送 path 和 width 参数
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param path        扫码进入的小程序页面路径
     * @param env_version 要打开的小程序版本，正式版为 release，体验版为 trial，开发版 develop，仅在微信外打开时生效
     * @param width       二维码的宽度
     * @param auto_color  自动配置线条颜色，如果颜色依然是黑色，则说明不建议配置主色调“默认 false”
     * @param line_color  auto_color为 false 时生效，使用 rgb 设置颜色 例如 {"r":"xxx","g":"xxx","b":"xxx"} 十进制表示
     * @param is_hyaline  是否需要透明底色，为 true 时，生成透明底色的小程序“默认 false”
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj getWxacode(String accessToken, String path, String env_version, Integer width, Boolean auto_color, LineColor line_color, Boolean is_hyaline) throws IOException {
        // 拼接 url
        String url = AccessTokenUtil.API_HOST + "/wxa/getwxacode?access_token=" + accessToken;
        // 日志中不输出 access_token
        logger.debug("url = {}", url.substring(0, url.indexOf('?')));

        // 组装参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path", path);
        if (width != null) {
            params.put("width", width);
        }
        logger.debug("params = {}", params);

        // 发送请求并处理响应
        ResponseObj pojo = processResponse(url, JacksonMapper.toJson(params));
        logger.debug("pojo = {}", JacksonMapper.toJson(pojo));

        return pojo;
    }

    /**
     * 获取小程序二维码（getwxacodeunlimit）
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param scene       最大32个可见字符，只支持数字，大小写英文以及部分特殊字符：!#$&'()*+,/:;=?@-._~，其它字符请自行编码为合法字符（因不支持%，中文无法使用 urlencode 处理，请使用其他编码方式）
     * @param page        必须是已经发布的小程序存在的页面，不能携带参数（参数请放在scene字段里），如果不填写这个字段，默认跳主页面
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj getUnlimited(String accessToken, String scene, String page) throws IOException {
        // Both short overloads pass check_path as false, so these requests always allow an
        // unpublished app or a page that does not exist. Only the full overload can send true or
        // leave the key out.
        return getUnlimited(accessToken, scene, page, false, null, null, null, null, null);
    }

    /**
     * 获取小程序二维码（getwxacodeunlimit）
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param scene       最大32个可见字符，只支持数字，大小写英文以及部分特殊字符：!#$&'()*+,/:;=?@-._~，其它字符请自行编码为合法字符（因不支持%，中文无法使用 urlencode 处理，请使用其他编码方式）
     * @param page        必须是已经发布的小程序存在的页面，不能携带参数（参数请放在scene字段里），如果不填写这个字段，默认跳主页面
     * @param env_version 要打开的小程序版本，正式版为 release，体验版为 trial，开发版 develop，仅在微信外打开时生效
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj getUnlimited(String accessToken, String scene, String page, String env_version) throws IOException {
        return getUnlimited(accessToken, scene, page, false, env_version, null, null, null, null);
    }

    /**
     * 获取小程序二维码（getwxacodeunlimit）
     *
     * @param accessToken 调用凭证，获取方式见 access-token
     * @param scene       最大32个可见字符，只支持数字，大小写英文以及部分特殊字符：!#$&'()*+,/:;=?@-._~，其它字符请自行编码为合法字符（因不支持%，中文无法使用 urlencode 处理，请使用其他编码方式）
     * @param page        必须是已经发布的小程序存在的页面，不能携带参数（参数请放在scene字段里），如果不填写这个字段，默认跳主页面
     * @param check_path  是否检查page 是否存在，为 true 时 page 必须是已经发布的小程序存在的页面（否则报错），为 false 时允许小程序未发布或者 page 不存在
     * @param env_version 要打开的小程序版本，正式版为 release，体验版为 trial，开发版 develop，仅在微信外打开时生效
     * @param width       二维码的宽度
     * @param auto_color  自动配置线条颜色，如果颜色依然是黑色，则说明不建议配置主色调“默认 false”
     * @param line_color  auto_color为 false 时生效，使用 rgb 设置颜色 例如 {"r":"xxx","g":"xxx","b":"xxx"} 十进制表示
     * @param is_hyaline  是否需要透明底色，为 true 时，生成透明底色的小程序“默认 false”
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    public static ResponseObj getUnlimited(String accessToken, String scene, String page, Boolean check_path, String env_version, Integer width, Boolean auto_color, LineColor line_color, Boolean is_hyaline) throws IOException {
        // 拼接 url
        String url = AccessTokenUtil.API_HOST + "/wxa/getwxacodeunlimit?access_token=" + accessToken;
        // 日志中不输出 access_token
        logger.debug("url = {}", url.substring(0, url.indexOf('?')));

        // 组装参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("scene", scene);
        // A blank page is left out, so the server falls back to the home page described above; an
        // empty string is never sent.
        if (StringUtil.isNotBlank(page)) {
            params.put("page", page);
        }
        // Null options are omitted rather than sent as JSON null, which leaves the server defaults
        // in force. For example, a null is_hyaline gives the default false.
        if (check_path != null) {
            params.put("check_path", check_path);
        }
        if (StringUtil.isNotBlank(env_version)) {
            params.put("env_version", env_version);
        }
        if (width != null) {
            params.put("width", width);
        }
        if (auto_color != null) {
            params.put("auto_color", auto_color);
        }
        // Jackson writes LineColor through its getters, giving an object such as
        // {"r":0,"g":0,"b":0} under the line_color key.
        if (line_color != null) {
            params.put("line_color", line_color);
        }
        if (is_hyaline != null) {
            params.put("is_hyaline", is_hyaline);
        }
        logger.debug("params = {}", params);

        // 发送请求并处理响应
        ResponseObj pojo = processResponse(url, JacksonMapper.toJson(params));
        logger.debug("pojo = {}", JacksonMapper.toJson(pojo));

        return pojo;
    }




    // 内部方法

    /**
     * 发送请求并处理响应
     *
     * @param url     请求的url
     * @param params  参数（JSON 串）
     * @return 响应对象 ResponseObj
     * @throws IOException IO异常
     */
    private static ResponseObj processResponse(String url, String params) throws IOException {
        ResponseObj pojo = new ResponseObj();
        // The body in the result is used as a path to a file holding the raw response, so the
        // reply may be binary image data or JSON text and is read from disk rather than from
        // memory.
        HttpResult<ResData> result = HttpJdkUtil.post(url).body(params).send(true);
        String bodyFilePath = result.getData().getBody();
        File responseFile = new File(bodyFilePath);
        // Success and failure are told apart by the file content, not by HTTP status: an image
        // means a code was generated, and anything else is parsed as a JSON error. The image file
        // is kept and handed to the caller, who then owns it; this method never deletes it.
        if (ImageUtil.isImage(responseFile)) {
            // 返回是图片文件
            pojo.setImgFile(responseFile);
            logger.debug("响应的是图片文件，图片后缀是 {}", ImageUtil.getSuffix(responseFile));
        } else {
            // 返回是 JSON 串
            String fileContent = FileUtil.readFileToString(responseFile);
            // Only a non-image reply is removed here, right after reading, so image replies are
            // the only ones that leave a file behind. If reading throws, this delete is not
            // reached.
            responseFile.delete();
            JsonNode jsonNode = JacksonMapper.toNode(fileContent);
            // Each field is set only when its key is present. A missing key leaves errcode or
            // errmsg null, so a null errcode does not by itself mean success; check imgFile
            // instead.
            if (jsonNode.has("errcode")) {
                pojo.setErrcode(jsonNode.get("errcode").asInt());
            }
            if (jsonNode.has("errmsg")) {
                pojo.setErrmsg(jsonNode.get("errmsg").asText());
            }
            logger.debug("响应的不是图片文件，文件内容是：{}", fileContent);
        }
        return pojo;
    }




    // Inner

    /**
     * 线条颜色参数 LineColor
     */
    public static class LineColor {

        /** 0-255 red颜色值 */
        private Integer r;
        /** 0-255 green颜色值 */
        private Integer g;
        /** 0-255 blue颜色值 */
        private Integer b;

        public Integer getR() {
            return r;
        }

        public void setR(Integer r) {
            this.r = r;
        }

        public Integer getG() {
            return g;
        }

        public void setG(Integer g) {
            this.g = g;
        }

        public Integer getB() {
            return b;
        }

        public void setB(Integer b) {
            this.b = b;
        }
    }

    /**
     * 响应对象 ResponseObj
     */
    public static class ResponseObj {

        /** 响应的图片文件；响应不是图片时为 null，错误信息见 errcode、errmsg */
        private File imgFile;
        /**
         * Both fields are filled only from a JSON reply; they stay null when an image came back.
         */
        private Integer errcode;
        private String errmsg;

        /**
         * This is non-null only when the reply was an image; the file stays on disk until the
         * caller removes it.
         */
        public File getImgFile() {
            return imgFile;
        }

        public void setImgFile(File imgFile) {
            this.imgFile = imgFile;
        }

        public Integer getErrcode() {
            return errcode;
        }

        public void setErrcode(Integer errcode) {
            this.errcode = errcode;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }
    }
}
