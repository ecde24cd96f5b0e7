/*
 * Both methods return the exception rather than throwing it, so the caller writes throw
 * createKDException(...). In each, the code and message travel together in a single ErrorCode.
 */
package kd.ssc.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Builds the task module's exceptions: each carries its code and its (already localized) message.
 */
public class TaskKDExcetptionUtil {

    public static KDException createKDException(String code, String message) {
        return new KDException(new ErrorCode(code, message));
    }

    /**
     * The arguments fill the message's placeholders, if it has any.
     */
    public static KDException createKDException(Throwable cause, String code, String message, Object... args) {
        return new KDException(cause, new ErrorCode(code, message), args);
    }
}
