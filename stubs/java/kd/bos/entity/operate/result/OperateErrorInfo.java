// Stand-in for the ERP platform's operation error: not the platform itself.
package kd.bos.entity.operate.result;

/** One thing an operation could not do, for one data row. */
public class OperateErrorInfo {
    private final String errorCode;
    private final String message;
    private final Object pkValue;

    public OperateErrorInfo(String errorCode, String message, Object pkValue) {
        this.errorCode = errorCode;
        this.message = message;
        this.pkValue = pkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /** The id of the row the error is about. */
    public Object getPkValue() {
        return pkValue;
    }
}
