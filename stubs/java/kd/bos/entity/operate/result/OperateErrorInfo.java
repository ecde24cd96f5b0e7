// Stand-in for the ERP platform's operation error: not the platform itself.
package kd.bos.entity.operate.result;

/** One thing an operation could not do. */
public class OperateErrorInfo {
    private final String message;

    public OperateErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
