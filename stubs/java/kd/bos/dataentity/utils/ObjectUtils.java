// Stand-in for the ERP platform's object helpers: not the platform itself.
package kd.bos.dataentity.utils;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** True for null, "", an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
