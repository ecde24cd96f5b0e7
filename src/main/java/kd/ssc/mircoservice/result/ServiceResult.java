/*
 * Carries a result code and message, both null until a setter runs.
 */
package kd.ssc.mircoservice.result;

/**
 * 服务返回结果
 */
public class ServiceResult<T> {
    private String code;
    private String message;

    public void setCodeAndMessage(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setCodeAndMessage(BaseErrorCode errorCode) {
        // Copies the message text as loaded at this moment; the stored text is not reloaded later.
        setCodeAndMessage(errorCode.getCode(), errorCode.getMessage());
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
