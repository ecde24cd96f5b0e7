/*
 * Task pools, each with a string code and a localized name; getTaskPoolType turns a stored code
 * back into its constant by a linear scan over values().
 */
package kd.ssc.enums;

/**
 * 任务池（pooltype）。Values are integer strings. "2" is the review pool, which AbstractCreateTask
 * reads as a literal, so no entry here uses it.
 */
public enum TaskPoolTypeEnum {
    TO_BE_DIS("1", new MultiLangEnumBridge("待分配", "TaskPoolTypeEnum_0", "ssc-task-common")),
    TO_UPLOAD_IMAGE("3", new MultiLangEnumBridge("待上传影像", "TaskPoolTypeEnum_1", "ssc-task-common")),
    ;

    private String value;
    private MultiLangEnumBridge name;

    TaskPoolTypeEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The localized name is loaded on each call.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * Returns null when no pool has this value, including for a null argument.
     */
    public static TaskPoolTypeEnum getTaskPoolType(String value) {
        // equals is called on the constant's value, so a null argument matches nothing instead of
        // throwing; getTaskPoolType("3") gives TO_UPLOAD_IMAGE, while "2" gives null.
        for (TaskPoolTypeEnum poolType : TaskPoolTypeEnum.values()) {
            if (poolType.getValue().equals(value)) {
                return poolType;
            }
        }
        return null;
    }
}
