// Stand-in for the ERP platform's error codes: not the platform itself.
package kd.bos.exception;

public class BosErrorCode {
    public static ErrorCode systemError = new ErrorCode("bos.systemError", "%s");
}
