/*
 * Kinds of task person change as string operation codes; TaskPersonChangeEvent sends the code, so
 * REASSIGN arrives as "7" and an unset kind as null.
 */
package kd.ssc.eventSend.entity;

/**
 * 任务人员变更类型. The values are the operation codes of DisplayOperationEnum for the same
 * operations.
 */
public enum PersonChangeTypeEnum {

    /** 分配人员 */
    ASSIGN("6"),

    /** 重分配人员 */
    REASSIGN("7"),

    /** 自动分配人员 */
    AUTOASSIGN("8"),

    /** 回收任务 */
    UNASSIGN("13"),

    /** 主动获取任务 */
    ACTIVEGETTASK("14");

    private final String value;

    PersonChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
