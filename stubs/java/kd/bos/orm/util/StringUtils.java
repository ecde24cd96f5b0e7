// Stand-in for the ERP platform's string helpers: not the platform itself.
package kd.bos.orm.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }
}
