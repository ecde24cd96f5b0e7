/*
 * Kinds of data change for task sync; TaskSyncDataEvent sends the code under dataChangeType, so
 * DELETE arrives as "DATA_DELETE".
 */
package kd.ssc.eventSend.entity;

/**
 * 数据同步类型
 */
public enum DataChangeTypeEnum {

    /** 数据新增 */
    INSERT("DATA_NEW"),

    /** 数据删除 */
    DELETE("DATA_DELETE");

    private final String value;

    DataChangeTypeEnum(String value) {
        this.value = value;
    }

    /**
     * This string, not the constant name, is what the extension service receives.
     */
    public String getValue() {
        return value;
    }
}
