/*
 * Task error codes; getCode gives the string, e.g. C_BILLTYPE_NOTEXISTS is "SSC_2008", which is
 * the kind of code that TaskKDExcetptionUtil takes.
 */
package kd.ssc.exception;

/**
 * 任务错误码, in the style of ErrCodeConstant: "SSC_" plus digits, 1000-1999 for system faults and
 * 2000-2999 for business hints, after the codes ErrCodeConstant already holds.
 */
public enum TaskErrorCodeEnum {
    C_GETDATAENTITYTYPE_EXCEPTION("SSC_1005"),/*获取业务单据元数据异常*/
    C_BILLTYPE_NOTEXISTS("SSC_2008"),/*业务单据基础资料不存在*/
    C_TASKTYPE_NOTEXISTS("SSC_2009"),/*任务类型基础资料不存在*/
    ;

    private String code;

    TaskErrorCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
