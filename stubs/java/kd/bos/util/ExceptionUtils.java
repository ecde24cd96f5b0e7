// Stand-in for the ERP platform's exception utilities: not the platform itself.
package kd.bos.util;

/** Turns an exception into text. */
public class ExceptionUtils {

    /** The exception's stack trace, causes included, as text. */
    public static String getExceptionStackTraceMessage(Throwable e) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e);
    }
}
