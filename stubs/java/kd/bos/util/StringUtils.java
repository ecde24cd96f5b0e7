// Stand-in for the ERP platform's string utilities: not the platform itself.
package kd.bos.util;

/** Null-safe string checks (hands on to commons-lang3). */
public class StringUtils {

    public static String getEmpty() {
        return "";
    }

    /** True for null, "" and whitespace only. */
    public static boolean isBlank(String s) {
        return org.apache.commons.lang3.StringUtils.isBlank(s);
    }

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return org.apache.commons.lang3.StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True for null only. */
    public static boolean isNull(String s) {
        return s == null;
    }

    /** True when the text is a whole number that fits a long (an optional sign, then digits). */
    public static boolean isNumberString(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
