/*
 * Narrows untyped Object values to Map, List, String or ListSelectedRowCollection with instanceof
 * checks. A mismatch falls back to an empty collection or null. Nullable strings are parsed to
 * numbers, with 0 as the value for null.
 */
package kd.ssc.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ObjectUtils {

    /**
     * null also fails instanceof, so it yields the immutable empty map; the cast does not check
     * key or value types.
     */
    public static Map<String, Object> getObjectMap(Object obj) {
        if (obj instanceof Map) {
            return (Map<String, Object>) obj;
        }
        return Collections.emptyMap();
    }

    public static Map<String, String> getStringMap(Object obj) {
        if (obj instanceof Map) {
            return (Map<String, String>) obj;
        }
        return Collections.emptyMap();
    }

    public static List<Long> getLongList(Object obj) {
        if (obj instanceof List) {
            return (List<Long>) obj;
        }
        return Collections.emptyList();
    }

    public static String getString(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    public static ListSelectedRowCollection getListSelectedRowCollection(Object obj) {
        if (obj instanceof ListSelectedRowCollection) {
            return (ListSelectedRowCollection) obj;
        }
        return null;
    }

    /**
     * Example: "42" gives 42 and null gives 0, while "abc" or an empty string throws
     * NumberFormatException.
     */
    public static Long parseLong(String str) {
        if (str != null) {
            return Long.parseLong(str);
        }
        return 0l;
    }

    public static Integer parseInteger(String str) {
        if (str != null) {
            return Integer.parseInt(str);
        }
        return 0;
    }
}
