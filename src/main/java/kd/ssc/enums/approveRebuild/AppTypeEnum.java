/*
 * Application types identified by lowercase codes. The reverse lookup is case-sensitive, so "SSC"
 * returns null while "ssc" returns SSC.
 */
package kd.ssc.enums.approveRebuild;

public enum AppTypeEnum {
    SSC("ssc"), HSTC("hstc"), HSOM("hsom");

    private final String value;

    private AppTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AppTypeEnum getAppTypeByValue(String value) {
        for (AppTypeEnum type : AppTypeEnum.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
