/*
 * Centre type codes kept as text, which AbstractBizExtServiceEvent matches against a service row's
 * sscbusinesstype; HR is "2".
 */
package kd.ssc.enums;

/**
 * 共享中心类型（ssc_dutymanage.sscbusinesstype）。"1" is the default type of a centre without a
 * duty row, so HR has a value of its own.
 */
public enum SSCTypeEnum {
    HR("2"),/*人力共享*/
    ;

    private String value;

    SSCTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
