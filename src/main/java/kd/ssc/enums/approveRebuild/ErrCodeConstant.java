/*
 * String error codes formed by prefixing "SSC_" to a number. The range groups the Javadoc
 * describes hold for the 1xxx, 2xxx and 3xxx codes. DEFAULT_ERR ("SSC_400") falls outside every
 * range.
 */
package kd.ssc.enums.approveRebuild;

/**
 * 错误码定义，字符串为了方便使用者精准定位错误，使用大写字母+数字更容易识别
 *
 * 1000-1999系统使用录，2000-2999业务提示录，3000-3999批量业务提示录
 */
public class ErrCodeConstant {

    /**
     * Shared by every code, so changing it changes them all; PARAM_EMPTY, for example, becomes
     * "SSC_1001".
     */
    private static final String CODE_PRE = "SSC_";
    /*默认错误码（不符合现有errcode规范的也归为它）*/
    public static final String DEFAULT_ERR = CODE_PRE + "400";
    /*业务公用*/
    public static final String PARAM_EMPTY = CODE_PRE + "1001";/*参数为空*/
    public static final String SYSTEM_EXCEPTION = CODE_PRE + "1002";/*系统异常*/
    public static final String GETLOCK_FAILURE = CODE_PRE + "1003";/*系统忙，请稍后重试*/
    public static final String EVENT_EXCEPTION = CODE_PRE + "1004";/*交易中心框架执行失败*/
    /*单据*/
    public static final String BUSINESS_VERIFY = CODE_PRE + "2001";/*业务校验*/
    public static final String TASK_EMPTY = CODE_PRE + "2002";/*任务找不到*/
    public static final String PERSON_ERR = CODE_PRE + "2003";/*人员错误*/
    public static final String BILLOP_PARAM_EMPTY = CODE_PRE + "2004";/*单据动作参数异常*/
    public static final String BILLOP_ERR = CODE_PRE + "2005";/*单据操作返回错误*/
    public static final String SIGN_ERR = CODE_PRE + "2006";/*签名不一致*/
    public static final String SMART_AUDIT_ERR = CODE_PRE + "2007";/*智能审批异常*/
    /*批量业务*/
    public static final String BATCH_BUSINESS_ERR = CODE_PRE + "3001";/*单据操作返回错误（批量接口）*/
}
