/*
 * Task multi-state codes as strings; Normal is "0", text rather than an int.
 */
package kd.ssc.enums;

/**
 * 任务多状态（multistate）。
 */
public enum MultiState {
    Normal("0"),/*正常*/
    ;

    private String value;

    MultiState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
