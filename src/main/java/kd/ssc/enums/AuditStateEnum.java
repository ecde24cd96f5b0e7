/*
 * Approval results whose value is loaded multilingual text rather than a fixed code, so any
 * comparison with getValue is against localized text.
 */
package kd.ssc.enums;

/**
 * 审批结果。The value is the localized result name that the workflow's approval record shows.
 * "AuditStateEnum_0" ("待分配") is the default result name TaskWorkFlowUtil loads itself.
 */
public enum AuditStateEnum {
    PASS(new MultiLangEnumBridge("审批通过", "AuditStateEnum_1", "ssc-task-common")),
    ;

    private MultiLangEnumBridge name;

    AuditStateEnum(MultiLangEnumBridge name) {
        this.name = name;
    }

    /**
     * Loaded on every call, so it matches the text a caller loaded in the same locale.
     */
    public String getValue() {
        return name.loadKDString();
    }
}
