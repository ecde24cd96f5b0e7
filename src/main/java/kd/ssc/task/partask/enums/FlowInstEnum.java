/*
 * Maps the instance statuses used here to their stored string codes; getValue gives "3" for
 * FAILED.
 */
package kd.ssc.task.partask.enums;

/**
 * 协同实例状态（task_partaskinst.ptstatus）。
 */
public enum FlowInstEnum {
    PROCESSING("1"),/*处理中*/
    FAILED("3"),/*失败*/
    ;

    private String value;

    FlowInstEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
