/*
 * Execution states of an insight schema as text codes, e.g. CALL_ERROR is "callError"; getValue
 * returns the code.
 */
package kd.ssc.smartApproval.enums;

/**
 * 智能洞察方案执行状态, for the cases where the service gave no status of its own.
 */
public enum IDISchemaStatusEnum {
    CALL_ERROR("callError"),/*调用异常*/
    NO_RESULT("noResult"),/*无结果*/
    OLD_VERSION("oldVersion"),/*旧版本，未返回状态*/
    ;

    private String value;

    IDISchemaStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
