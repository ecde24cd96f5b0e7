/*
 * Interface types of compensation records; the value repeats the constant name, "StasSyn".
 */
package kd.ssc.exception.enums;

/**
 * 接口类型
 */
public enum InterfaceTypeEnum {
    StasSyn("StasSyn"),/*状态同步*/
    ;

    private String value;

    InterfaceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
