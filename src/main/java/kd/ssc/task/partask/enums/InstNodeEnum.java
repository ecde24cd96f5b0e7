/*
 * Maps the node states used here to their stored int codes; getValue gives 1 for PROCESSING.
 */
package kd.ssc.task.partask.enums;

/**
 * 协同实例节点状态（task_partaskinstnode.state, an int）。
 */
public enum InstNodeEnum {
    PROCESSING(1),/*处理中*/
    FAILED(3),/*失败*/
    ;

    private int value;

    InstNodeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
