/*
 * Defines the string keys used by achievement-assessment code: form identifiers, code values for
 * assessed-object kinds and period kinds, parameter names, and field names for four parallel
 * indicator kinds marked po, cp, lr and cc. For each kind, the id, weight, entry, unit and
 * target-type keys follow the same prefix pattern, so adding or renaming a kind means touching
 * five fields. The single method joins field names with commas to build a select list.
 */
package kd.ssc.constant.achieve;

public class AchieveConstant {
    //表单ID
    public static final String SSC_ACHIEVESCHEME = "ssc_achievescheme";//绩效考核方案
    public static final String SSC_USERONDUTYTIME = "ssc_userondutytime";//成员在岗时间
    public static final String SSC_USERTIMESELECT = "ssc_usertimeselect";//成员时间选择
    public static final String SSC_ASSESSPERIOD = "ssc_assessperiod";//考核周期列表
    public static final String SSC_WORKLOADONLINE = "ssc_workloadonline";//工单在线工时
    public static final String SSC_ACHIEVEEVALUTE = "ssc_achieveevalute";//绩效评价
    public static final String SSC_ACHIEVETARGET = "ssc_achievetarget";//绩效指标清单
    public static final String SSC_TASKEFFECTQUALITY = "ssc_taskeffectquality";//任务有效质检量
    public static final String SSC_EMPLOYEEACHIEVERPT = "ssc_employeeachieverpt";//成员工作绩效报表
    public static final String SSC_EXTRAPOINT = "ssc_extrapoints";//加分扣分项
    public static final String SSC_ACHIEVEEXCEPTION = "ssc_achieveexception";//绩效异常记录
    public static final String SSC_ACHIEVELOGDETAIL = "ssc_achievelogdetail";//绩效日志明细


    //考核对象类型
    public static final String GROUP = "1";
    public static final String USER = "2";
    public static final String ROLE = "3";

    //考核周期类型
    public static final String MONTH = "1";
    /**
     * The period codes reuse "1" to "4", and "1" to "3" are also the object-type codes above, so a
     * bare code only has meaning together with the field it was read from.
     */
    public static final String QUARTER = "2";
    public static final String HALFYEAR = "3";
    public static final String YEAR = "4";

    //参数
    public static final String GROUP_IDS = "groupids";
    public static final String USER_IDS = "userids";
    public static final String ROLE_IDS = "roleids";
    public static final String WORKGROUPS = "workgroups";
    /**
     * Holds the same text as MetaField.usergroup, although here it is listed among the parameters.
     */
    public static final String USERGROUP = "usergroup";
    //通用参数
    public static final String PO_ACHIEVE = "poachieveid";            //质检绩效ID
    public static final String CP_ACHIEVE = "cpachieveid";            //批次绩效ID
    public static final String LR_ACHIEVE = "lrachieveid";            //LR绩效ID
    public static final String CC_ACHIEVE = "ccachieveid";            //智能化绩效ID

    public static final String PO_WEIGHT = "poweight";                //质检指标权重
    public static final String CP_WEIGHT = "cpweight";                //批次指标权重
    public static final String LR_WEIGHT = "lrweight";                //LR指标权重
    public static final String CC_WEIGHT = "ccweight";                //智能化指标权重

    public static final String ASSESSOBJECT = "assessobject";         //考核对象
    public static final String ASSESSNAME = "assessname";             //考核名称

    /**
     * Entry names are entryentity_ followed by the kind prefix; for example, CP gives
     * "entryentity_cp".
     */
    public static final String PO_ACHIEVE_ENTRY = "entryentity_po";   //质检指标
    public static final String CP_ACHIEVE_ENTRY = "entryentity_cp";   //批量指标
    public static final String LR_ACHIEVE_ENTRY = "entryentity_lr";   //LR指标
    public static final String CC_ACHIEVE_ENTRY = "entryentity_cc";   //智能化指标

    public static final String PO_ACHIEVE_UNIT = "pounitid";   //考核单位（质检）
    public static final String CP_ACHIEVE_UNIT = "cpunitid";   //考核单位（批量）
    public static final String LR_ACHIEVE_UNIT = "lrunitid";   //考核单位（LR）
    public static final String CC_ACHIEVE_UNIT = "ccunitid";   //考核单位（智能化）

    public static final String PEROID_MONTH = "assess_month";         //考核周期（月）
    public static final String PEROID_QUARTER = "assess_quarter";     //考核周期（季）
    public static final String PEROID_HALFYEAR = "assess_halfyear";   //考核周期（半年）
    public static final String PEROID_YEAR = "assess_year";           //考核周期（年）

    /**
     * The bare "unitid"; the per-kind unit keys above add their prefix to it, as in "pounitid".
     */
    public static final String UNTIID = "unitid";                     //考核单位
    public static final String PO_ACHIEVE_TARGETTYPE = "potargettype";         //绩效指标(质检)类型
    public static final String CP_ACHIEVE_TARGETTYPE = "cptargettype";         //绩效指标(批量)类型
    public static final String LR_ACHIEVE_TARGETTYPE = "lrtargettype";         //绩效指标(LR)类型
    public static final String CC_ACHIEVE_TARGETTYPE = "cctargettype";         //绩效指标(智能化)类型
    /**
     * 拼接查询字段
     * @param fields 查询字段
     * @return 以逗号分隔的字段串
     */
    public static String buildSelectField(String... fields){
        // Uses String.join, so ("id", "name") gives "id,name". No arguments give an empty string,
        // a null element appears as the text "null", and a null array throws NullPointerException.
        // Names are neither trimmed nor checked.
        return String.join(",", fields);
    }

}
