/*
 * Source systems of compensation records; the value equals the constant name, "NextGeneration".
 */
package kd.ssc.exception.enums;

/**
 * 来源系统
 */
public enum SourceSystemEnum {
    NextGeneration("NextGeneration"),/*本系统*/
    ;

    private String value;

    SourceSystemEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
