/*
 * Types of compensation exception; getCode gives the string code, "1" for workflow status sync.
 */
package kd.ssc.exception.enums;

/**
 * 异常类型
 */
public enum ExceptionTypeEnum {
    EXCEPTION_TYPE_WF_SYN_STAS("1"),/*工作流状态同步*/
    ;

    private String code;

    ExceptionTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
