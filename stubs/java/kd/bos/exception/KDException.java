// Stand-in for the ERP platform's exception: not the platform itself. Unchecked, as the module throws it freely.
package kd.bos.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
    }

    /**
     * The code's message with the arguments filled into its placeholders, if it has any; a
     * message that is not a format (e.g. another exception's message with a "%") stays as it is.
     */
    private static String format(ErrorCode code, Object... args) {
        String message = code.getMessage();
        if (message == null || args.length == 0) {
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

    public String getStackTraceMessage() {
        StringWriter out = new StringWriter();
        printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
