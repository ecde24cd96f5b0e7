/*
 * Every result map is built by result(), so it always has both "success" and "data" keys, and the
 * error overload adds its two keys on top of a null "data".
 */
package kd.ssc.eventSend.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds event result maps: "success" as the text "true" or "false", "data", and for a failure
 * with a cause "errorCode" and "message".
 */
public class SscEventResultHelper {

    public static Map<String, Object> getSuccessResult(Object data) {
        return result("true", data);
    }

    public static Map<String, Object> getFailureResult(Object data) {
        return result("false", data);
    }

    public static Map<String, Object> getFailureResult(String errCode, String message) {
        Map<String, Object> result = result("false", null);
        result.put("errorCode", errCode);
        result.put("message", message);
        return result;
    }

    private static Map<String, Object> result(String success, Object data) {
        Map<String, Object> result = new HashMap<>(4);
        // success is stored as text, so a check must compare with "true", not Boolean.TRUE.
        result.put("success", success);
        result.put("data", data);
        // Each call builds a new map, so a caller can add keys without affecting other results.
        return result;
    }
}
