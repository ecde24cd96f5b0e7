/*
 * Pushes one stalled workflow task forward from a finished review. The review's task history row
 * is looked up by id, and its assignid names the workflow task. TaskWorkFlowUtil.pushWfTask then
 * completes that task with the history's person, message and mapped decision.
 */
package kd.ssc.task.partask.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.ssc.task.util.TaskWorkFlowUtil;

/**
 * 复核补偿：moves on a workflow whose SSC review finished but whose workflow task stayed open.
 */
public class FixCheckTask {

    /**
     * Completes the workflow task the history task was approved under (assignid) with the
     * history's person, message and decision ("3" rejects, anything else consents), so the process
     * goes on to its next node. A workflow task that is no longer open, or an unknown history
     * task, is left alone; any failure throws.
     */
    public static void fixNextCheckTask(Long historyTaskId) {
        DynamicObject history = QueryServiceHelper.queryOne("task_taskhistory",
                "assignid,personid,apprevalmessage,decisionitem",
                new QFilter("id", "=", historyTaskId).toArray());
        if (history == null) {
            return;
        }
        // assignid is read as text and parsed, so a null or non-numeric value throws
        // NumberFormatException before anything is pushed.
        Long workflowId = Long.valueOf(history.getString("assignid"));
        // Checking the task first lets a repeated call for the same history end here instead of
        // pushing twice.
        if (WorkflowServiceHelper.findTaskById(workflowId) == null) {
            return;
        }
        // Only the exact code "3" rejects; "1", null or any other code gives Consent.
        String decision = "3".equals(history.getString("decisionitem")) ? "Reject" : "Consent";
        TaskWorkFlowUtil.pushWfTask(workflowId, history.getLong("personid"), decision,
                history.getString("apprevalmessage"), null, null);
    }
}
