// Stand-in for the ERP platform's smart-audit task types: not the platform itself.
package kd.bos.ext.ssc.enums;

/** The kind of task a smart audit is run for. */
public enum IDITaskTypeEnum {
    /** A shared-service centre task. */
    SSC("ssc");

    private final String value;

    IDITaskTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
