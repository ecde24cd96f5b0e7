/*
 * Maps the star rating codes "1" to "5" onto localized labels, running from very poor at 1 to very
 * satisfied at 5, and finds a label from its code string.
 */
package kd.ssc.enums.satisfactionevaluation;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 评价分数对照表
 */
public enum EvaluateStarEnum {
    ONE("1", new MultiLangEnumBridge("非常差", "EvaluateStarEnum_0", "ssc-task-common")),
    TWO("2", new MultiLangEnumBridge("较差", "EvaluateStarEnum_1", "ssc-task-common")),
    THREE("3", new MultiLangEnumBridge("一般", "EvaluateStarEnum_2", "ssc-task-common")),
    FOUR("4", new MultiLangEnumBridge("满意", "EvaluateStarEnum_3", "ssc-task-common")),
    FIVE("5", new MultiLangEnumBridge("非常满意", "EvaluateStarEnum_4", "ssc-task-common"));

    private String value;
    private MultiLangEnumBridge desc;
    EvaluateStarEnum(String value, MultiLangEnumBridge desc){
        this.value = value;
        this.desc = desc;
    }

    public String getValue(){
        return value;
    }
    public String getDesc(){
        // The label is resolved through the bridge on every call rather than being stored as a
        // string in the constant.
        return desc.loadKDString();
    }

    /**
     * Linear scan over the five constants using equals on the code; "3" returns the label of
     * THREE, while null, "6" or " 3" match nothing and return null.
     */
    public static String getDescByValue(String value){
        for (EvaluateStarEnum starEnum: EvaluateStarEnum.values()) {
            if(starEnum.getValue().equals(value)){
                return starEnum.getDesc();
            }
        }
        return null;
    }
}
