/*
 * Sampling mode codes: "0" for random and "1" for dimension average, with no reverse lookup.
 */
package kd.ssc.enums.quality;

public enum SamplingTypeEnum {
    RANDOM("0"),/*随机*/
    DIMENSION_AVERAGE("1"),/*维度平均*/
    ;

    private String value;

    private SamplingTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
