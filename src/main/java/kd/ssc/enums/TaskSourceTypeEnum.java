/*
 * Task source types as text codes; ELSE is "0", a string, so compare it with equals, not as a
 * number.
 */
package kd.ssc.enums;

/**
 * 任务来源类型（sourcetype）。
 */
public enum TaskSourceTypeEnum {
    ELSE("0"),/*其他*/
    ;

    private String value;

    TaskSourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
