/*
 * Maps each configurable bill-type field to a two-digit string code; the codes step by ten from
 * "10" to "70", and getFieldKey returns the code, not a field name.
 */
package kd.ssc.enums;

/**
 * 单据类型字段配置（entryentityfield.fieldconfiguration）。"80", the task-quantity coefficient
 * factor, is read as a literal by AbstractCreateTask and is kept free here.
 */
public enum TaskFieldConfigEnum {
    ORG("10"),/*业务主组织*/
    APPLIER("20"),/*申请人*/
    APPLYTIME("30"),/*申请时间*/
    EXPENSEAMOUNT("40"),/*金额*/
    COSTDEPT("50"),/*费用承担部门*/
    EXPENSEITEM("60"),/*费用项目*/
    SUPPLIER("70"),/*供应商*/
    ;

    private String fieldKey;

    TaskFieldConfigEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
