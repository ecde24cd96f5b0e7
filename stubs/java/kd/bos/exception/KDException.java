// Stand-in for the ERP platform's exception: not the platform itself. Unchecked, as the module throws it freely.
package kd.bos.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;
    private final Object[] args;

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
        this.args = args;
    }

    /** The code's message with the arguments filled into its placeholders, if it has any. */
    private static String format(ErrorCode code, Object... args) {
        if (code == null) {
            return null;
        }
        String message = code.getMessage();
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getStackTraceMessage() {
        StringWriter out = new StringWriter();
        printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
