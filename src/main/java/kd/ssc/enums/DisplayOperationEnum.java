/*
 * Maps task operation codes to localized log texts. Each constant pairs a numeric code string with
 * a bridge holding a "%s：…" template, its resource ID and the "ssc-task-common" system type.
 * Callers either turn a stored code into text with getDescByValue or collect every valid code with
 * getValues. The text is resolved through the bridge on each call and is never cached in the enum.
 */
package kd.ssc.enums;

import java.util.HashSet;
import java.util.Set;

public enum DisplayOperationEnum {
    /**
     * Codes are not contiguous: 1–8, then 13–16, 20, 22 and 25. A lookup of an unused code such as
     * "9" finds no constant.
     */
    PASS("1", new MultiLangParamEnumBridge("%s：审批通过", "DisplayOperationEnum_0", "ssc-task-common", new String[]{""})),
    UNPASS("2", new MultiLangParamEnumBridge("%s：审批不通过", "DisplayOperationEnum_1", "ssc-task-common", new String[]{""})),
    PAUSE("3", new MultiLangParamEnumBridge("%s：暂挂", "DisplayOperationEnum_2", "ssc-task-common", new String[]{""})),
    UNPAUSE("4", new MultiLangParamEnumBridge("%s：取消暂挂", "DisplayOperationEnum_3", "ssc-task-common", new String[]{""})),
    RESCAN("5", new MultiLangParamEnumBridge("%s：退回重扫", "DisplayOperationEnum_4", "ssc-task-common", new String[]{""})),
    ASSIGN("6", new MultiLangParamEnumBridge("%s：分配人员", "DisplayOperationEnum_5", "ssc-task-common", new String[]{""})),
    REASSIGN("7", new MultiLangParamEnumBridge("%s：重分配人员", "DisplayOperationEnum_6", "ssc-task-common", new String[]{""})),
    AUTOASSIGN("8", new MultiLangParamEnumBridge("%s：自动分配人员", "DisplayOperationEnum_7", "ssc-task-common", new String[]{""})),
    UNASSIGN("13", new MultiLangParamEnumBridge("%s：回收任务", "DisplayOperationEnum_8", "ssc-task-common", new String[]{""})),
    ACTIVEGETTASK("14", new MultiLangParamEnumBridge("%s：主动获取任务", "DisplayOperationEnum_9", "ssc-task-common", new String[]{""})),
    JOINASSIGN("15", new MultiLangParamEnumBridge("%s：取消回收", "DisplayOperationEnum_10", "ssc-task-common", new String[]{""})),
    REUPLOADIMAGE("16", new MultiLangParamEnumBridge("%s：影像重传", "DisplayOperationEnum_11", "ssc-task-common", new String[]{""})),
    CANCELRESCAN("20", new MultiLangParamEnumBridge("%s：取消退回重扫", "DisplayOperationEnum_12", "ssc-task-common", new String[]{""})),
    MODIFYPRIORITY("22", new MultiLangParamEnumBridge("%s：修改优先级", "DisplayOperationEnum_13", "ssc-task-common", new String[]{""})),
	AUTO_APPROVAL_TO_MANUAL("25", new MultiLangParamEnumBridge("%s：自动审批转人工", "DisplayOperationEnum_14", "ssc-task-common", new String[]{""})),

    ;

    private String value;
    private MultiLangParamEnumBridge desc;

    DisplayOperationEnum(String value, MultiLangParamEnumBridge desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    /**
     * Delegates to the bridge every time, so two calls can return different text if the resource
     * lookup result changes between them.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Linear scan over the constants using the constant's code as the receiver of equals. A null
     * or unknown code therefore returns null rather than throwing. For example, "13" returns the
     * UNASSIGN text and "9" returns null.
     */
    public static String getDescByValue(String value) {
        for (DisplayOperationEnum operationEnum : DisplayOperationEnum.values()) {
            if (operationEnum.getValue().equals(value)) {
                return operationEnum.getDesc();
            }
        }
        return null;
    }

    /**
     * Builds a new set on each call, so callers may modify it freely. The capacity of 20 covers
     * the 15 codes without a resize.
     */
    public static Set<String> getValues() {
        Set<String> values = new HashSet<>(20);
        for (DisplayOperationEnum operationEnum : DisplayOperationEnum.values()) {
            values.add(operationEnum.getValue());
        }
        return values;
    }
}
