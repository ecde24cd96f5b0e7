// Stand-in for the ERP platform's SDK object utilities: not the platform itself.
package kd.sdk.ssc.util;

/** Null-safe object checks (hands on to commons-lang3). */
public class ObjectUtils {

    /** True for null, "", and an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }

    /** The value as text; null stays null. */
    public static String getStringValOfObject(Object value) {
        return value == null ? null : value.toString();
    }
}
