/*
 * Quality-inspection operation codes "1" to "12". Codes 1–4 cover inspection and its pausing, 5–7
 * rectification, and 8–12 review, including a return to rectification at "11". getQualityOperation
 * turns a stored code into its constant, and getName resolves the localized label through the
 * bridge.
 */
package kd.ssc.enums.quality;

import kd.ssc.enums.MultiLangEnumBridge;

public enum QualityOperationEnum {
    CHECKING("1", new MultiLangEnumBridge("待质检", "QualityOperationEnum_1", "ssc-task-common")),
    CHECKING_PAUSE("2", new MultiLangEnumBridge("质检暂挂", "QualityOperationEnum_2", "ssc-task-common")),
    CHECKING_CANCEL_PAUSE("3", new MultiLangEnumBridge("质检取消暂挂", "QualityOperationEnum_3", "ssc-task-common")),
    CHECKING_COMPLETE("4", new MultiLangEnumBridge("质检完成", "QualityOperationEnum_4", "ssc-task-common")),
    CHECKING_TO_RECTIFYING("5", new MultiLangEnumBridge("质检待整改", "QualityOperationEnum_5", "ssc-task-common")),
    RECTIFYING_PAUSE("6", new MultiLangEnumBridge("整改暂挂", "QualityOperationEnum_6", "ssc-task-common")),
    RECTIFYING_CANCEL_PAUSE("7", new MultiLangEnumBridge("整改取消暂挂", "QualityOperationEnum_7", "ssc-task-common")),
    RECTIFYING_TO_REVIEW("8", new MultiLangEnumBridge("待复核", "QualityOperationEnum_8", "ssc-task-common")),
    REVIEW_PAUSE("9", new MultiLangEnumBridge("复核暂挂", "QualityOperationEnum_9", "ssc-task-common")),
    REVIEW_CANCEL_PAUSE("10", new MultiLangEnumBridge("复核取消暂挂", "QualityOperationEnum_10", "ssc-task-common")),
    REVIEW_BACK_RECTIFYING("11", new MultiLangEnumBridge("复核待整改", "QualityOperationEnum_11", "ssc-task-common")),
    REVIEW_COMPLETE("12", new MultiLangEnumBridge("复核完成", "QualityOperationEnum_12", "ssc-task-common")),
    ;

    private String value;
    private MultiLangEnumBridge bridge = null;

    QualityOperationEnum(String value, MultiLangEnumBridge multiLangEnumBridge) {
        this.value = value;
        this.bridge = multiLangEnumBridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Resolves the label on each call instead of storing it in the enum.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Returns null for null input or any code outside "1"–"12". Matching is an exact string
     * comparison, so "01" does not find CHECKING.
     */
    public static QualityOperationEnum getQualityOperation(String value) {
        for (QualityOperationEnum qualityOperation : QualityOperationEnum.values()) {
            if (qualityOperation.getValue().equals(value)) {
                return qualityOperation;
            }
        }
        return null;
    }
}
