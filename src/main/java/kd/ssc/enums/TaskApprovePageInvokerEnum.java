/*
 * Identifies which page opened a task operation page by a fixed string value. The enum offers no
 * reverse lookup from a string.
 */
package kd.ssc.enums;

/**
 * 任务操作页面调用标识传递执行enum
 */
public enum TaskApprovePageInvokerEnum {
    MY_TASK_LIST("myTaskList"),
    SMART_APPROVAL_SIMILAR_BILL("smartapprovalsimilarbill"),
    TASK_ADMIN_LIST("taskAdminList"),
    QUALITY_CHECK_MANAGE_LIST("qualityCheckManageList"),
    QUALITY_CHECK_PROGRESS_DETAIL_RPT("qcprogressdetailrpt"),
    TASK_REDUCTIONACCOUNT("task_reductionaccount");

    private String value;

    TaskApprovePageInvokerEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
