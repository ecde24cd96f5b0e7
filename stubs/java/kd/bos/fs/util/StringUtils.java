// Stand-in for the ERP platform's file-service string utilities: not the platform itself.
package kd.bos.fs.util;

public class StringUtils {

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
