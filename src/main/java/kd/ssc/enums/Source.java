/*
 * Task sources as int codes, unlike the string codes of the other task enums: WorkFlow is 1 and
 * ParTask 2.
 */
package kd.ssc.enums;

/**
 * 任务来源（task.source, an int）。0 is left for a task whose creator set no source.
 */
public enum Source {
    WorkFlow(1),/*工作流*/
    ParTask(2),/*协同任务*/
    ;

    private int value;

    Source(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
