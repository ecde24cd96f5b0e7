// Stand-in for the ERP platform's JSON helpers: not the platform itself.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** JSON text of beans and maps (fastjson: properties through getters and setters). */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
