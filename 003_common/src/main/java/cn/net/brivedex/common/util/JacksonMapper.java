/*
 * JSON helpers that share one static ObjectMapper. Jackson's checked exceptions are rethrown
 * unchecked through Exceptions.unchecked, so malformed JSON passed to toNode surfaces as a
 * RuntimeException.
 */
package cn.net.brivedex.common.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson JSON 工具类
 */
public class JacksonMapper {

    /**
     * Created once with default settings and reused by both methods.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }
    }

    public static JsonNode toNode(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (Exception e) {
            throw Exceptions.unchecked(e);
        }
    }
}
