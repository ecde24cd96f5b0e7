/*
 * Bill evaluation states as string codes: "1" while awaiting evaluation and "2" once evaluated;
 * getStatus returns that code.
 */
package kd.ssc.enums.satisfactionevaluation;

/**
 * 单据评价状态（t_dhc_mybilllist.fevaluatestatus）。
 */
public enum EvaluateStatusEnum {
    EVALUATING_STATE("1"),/*待评价*/
    EVALUATED_STATE("2"),/*已评价*/
    ;

    private String status;

    EvaluateStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
