/*
 * Assessment target types coded "2" to "5". Each type is linked to the CalFactorFieldConfigEnum
 * factor field for the same dimension.
 */
package kd.ssc.enums.achieve;

public enum AssessTypeEnum {
    USER("2", CalFactorFieldConfigEnum.ACHIEVE_USER),
    WORK_GROUP("3", CalFactorFieldConfigEnum.ACHIEVE_WORK_GROUP),
    SSC_ORG("4", CalFactorFieldConfigEnum.ACHIEVE_SSC),
    USER_GROUP("5", CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP)
    ;

    private final String value;
    private final CalFactorFieldConfigEnum factorFieldConfigEnum;

    AssessTypeEnum(String value, CalFactorFieldConfigEnum calFactorFieldConfigEnum) {
        this.value = value;
        this.factorFieldConfigEnum = calFactorFieldConfigEnum;
    }

    public String getValue() {
        return value;
    }

    public CalFactorFieldConfigEnum getFactorFieldConfigEnum() {
        return factorFieldConfigEnum;
    }

    /**
     * Exact, case-sensitive match on the code, returning null for null or unknown input. The type
     * code and the linked factor key can differ: "2" returns USER, whose factor key is "1", while
     * "3" returns WORK_GROUP, whose key is also "3".
     */
    public static AssessTypeEnum getAssessTypeByValue(String value) {
        for (AssessTypeEnum type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
