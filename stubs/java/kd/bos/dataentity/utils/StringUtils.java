// Stand-in for the ERP platform's string helpers: not the platform itself.
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }

    public static boolean isNotBlank(String text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }
}
