/*
 * Defines the calculation-factor fields for performance assessment, keyed "0" to "4". Each field
 * carries a bridge that yields its localized display name on every getFieldName call.
 * AssessTypeEnum links four of these fields; ACHIEVE_ACCESS_TIME ("0") is the only one it does not
 * reference.
 */
package kd.ssc.enums.achieve;

import kd.ssc.enums.MultiLangEnumBridge;

public enum CalFactorFieldConfigEnum {

    ACHIEVE_ACCESS_TIME("0", new MultiLangEnumBridge("绩效考核时间", "CalFactorFieldConfigEnum_0", "ssc-task-common")),
    ACHIEVE_USER("1", new MultiLangEnumBridge("用户", "CalFactorFieldConfigEnum_1", "ssc-task-common")),
    ACHIEVE_SSC("2", new MultiLangEnumBridge("共享中心", "CalFactorFieldConfigEnum_2", "ssc-task-common")),
    ACHIEVE_WORK_GROUP("3", new MultiLangEnumBridge("工作组", "CalFactorFieldConfigEnum_3", "ssc-task-common")),
    ACHIEVE_USER_GROUP("4", new MultiLangEnumBridge("用户组", "CalFactorFieldConfigEnum_4", "ssc-task-common")),
    ;

    private String fieldKey;

    private MultiLangEnumBridge bridge;

    CalFactorFieldConfigEnum(String fieldKey, MultiLangEnumBridge bridge) {
        this.fieldKey = fieldKey;
        this.bridge = bridge;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldName() {
        return bridge.loadKDString();
    }

    /**
     * Linear scan comparing against each constant's key. A null or unmatched key such as "5"
     * yields null, so callers must check the result.
     */
    public static CalFactorFieldConfigEnum getFactorFieldConfig(String fieldKey) {
        for (CalFactorFieldConfigEnum type : CalFactorFieldConfigEnum.values()) {
            if (type.getFieldKey().equals(fieldKey)) {
                return type;
            }
        }
        return null;
    }
}
