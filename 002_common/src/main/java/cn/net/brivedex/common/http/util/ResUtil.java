package cn.net.brivedex.common.http.util;

import cn.net.brivedex.common.http.HttpConnectionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 响应内容处理工具（交由 HttpConnectionUtil 处理）
 */
public class ResUtil {

    /**
     * 获取响应的字符集（未声明时为UTF-8）
     *
     * @param contentType 响应的 Content-Type
     * @return 字符集名称
     */
    public static String getResponseCharset(String contentType) {
        return HttpConnectionUtil.getResponseCharset(contentType);
    }

    /**
     * 读取响应流为字符串
     *
     * @param stream  响应流
     * @param charset 字符集
     * @return 响应内容
     */
    public static String getResAsString(InputStream stream, String charset) throws IOException {
        return HttpConnectionUtil.getStreamAsString(stream, charset);
    }

    /**
     * 读取响应流为临时文件
     *
     * @param stream 响应流
     * @return 临时文件
     */
    public static File getResAsFile(InputStream stream) throws IOException {
        return HttpConnectionUtil.getStreamAsFile(stream);
    }
}
