/*
 * Thin static wrappers over Commons Codec for Base64 and hex; string input is turned into UTF-8
 * bytes first.
 */
package cn.net.brivedex.common.codec;

import cn.net.brivedex.common.util.Exceptions;
import cn.net.brivedex.common.util.StringUtil;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * 编码工具类（Base64、Hex）
 */
public class CodecUtil {

    public static String encodeBase64(byte[] data) {
        return Base64.encodeBase64String(data);
    }

    /**
     * StringUtil.getBytes turns the text into UTF-8 bytes before encoding, so "é" becomes two
     * bytes and encodes as "w6k=".
     */
    public static String encodeBase64(String data) {
        return encodeBase64(StringUtil.getBytes(data));
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decodeBase64(data);
    }

    public static String encodeHex(byte[] data) {
        return Hex.encodeHexString(data);
    }

    public static byte[] decodeHex(String data) {
        try {
            return Hex.decodeHex(data);
        } catch (Exception e) {
            // Hex.decodeHex throws a checked DecoderException on odd length or a non-hex
            // character, and it is rethrown here as an unchecked exception.
            throw Exceptions.unchecked(e);
        }
    }
}
