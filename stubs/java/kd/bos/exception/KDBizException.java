// Stand-in for the ERP platform's business exception: not the platform itself.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(new ErrorCode("bos.bizException", message));
    }

    public KDBizException(ErrorCode code, Object... args) {
        super(code, args);
    }
}
