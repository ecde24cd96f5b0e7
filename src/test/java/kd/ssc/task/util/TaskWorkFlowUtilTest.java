/*
 * Checks TaskWorkFlowUtil's writes to the workflow tables: the approval record in wf_trdhicomment,
 * keyed by the task id, and the handle state and participant on wf_task. Rows are seeded through
 * TestData. Every workflow task is saved with process instance 9005, which later reappears in the
 * records. The hideapprover parameter added for HIDE_SSC is dropped once all tests have run.
 */
package kd.ssc.task.util;

import static kd.ssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.enums.AuditStateEnum;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class TaskWorkFlowUtilTest {
    /**
     * HIDE_SSC receives the hideapprover parameter; SHOW_SSC has none.
     */
    private static final long SHOW_SSC = 950501L, HIDE_SSC = 950502L;

    @AfterAll
    static void dropParam() {
        DeleteServiceHelper.delete("bos_appparam", new QFilter("org", "=", HIDE_SSC).toArray());
    }

    @Test
    void batchUpdateWritesRecordsAndParticipants() {
        appParam(FI_APP, HIDE_SSC, "hideapprover", "true");
        long p = save("bos_user", "number", "wfperson", "name", "Person");
        long w1 = wfTask(), w2 = wfTask(), w3 = wfTask();
        long kdcc = billType("KDCC");
        // t1 and t2 use the KDCC bill type and differ in source and service centre. t3 uses
        // another external system and is expected to be skipped.
        DynamicObject t1 = saved("task_task", "billtype", kdcc, "source", 1, "sscid", SHOW_SSC, "personid", p, "assignid", w1, "pooltype", "1");
        DynamicObject t2 = saved("task_task", "billtype", kdcc, "source", 2, "sscid", HIDE_SSC, "personid", p, "assignid", w2, "pooltype", "1");
        DynamicObject t3 = saved("task_task", "billtype", billType("OTHER"), "source", 1, "sscid", SHOW_SSC, "personid", p, "assignid", w3, "pooltype", "1");

        TaskWorkFlowUtil.batchUpdateWfPersonAndMsg(new DynamicObject[]{t1, t2, t3});
        // An empty array must pass without error.
        TaskWorkFlowUtil.batchUpdateWfPersonAndMsg(new DynamicObject[0]);

        assertRecord(t1, p, w1);
        // t2 comes from source 2 in the hiding centre, and is written with user -2 in place of the
        // real person.
        assertRecord(t2, -2L, w2);
        // The non-KDCC task gets no record, and its workflow task keeps a null handle state and no
        // participant.
        assertFalse(QueryServiceHelper.exists("wf_trdhicomment", t3.getLong("id")));
        DynamicObject wf3 = QueryServiceHelper.queryOne("wf_task", "handlestate, participants.userid", idIs(w3));
        assertNull(wf3.get("handlestate"));
        assertEquals(0L, wf3.getLong("participants.userid"));
    }

    @Test
    void completeWfMsgWritesOneRecordThenUpdatesIt() {
        // nanoTime serves as a task id unlikely to collide with existing records, since the
        // record's id is the task id.
        long w = wfTask(), taskId = System.nanoTime();
        // A PASS state maps to result number Consent and decision type approve.
        TaskWorkFlowUtil.completeWfMsg(taskId, w, 7L, AuditStateEnum.PASS.getValue(), "同意", "一级审批");
        DynamicObject rec = record(taskId);
        assertEquals("Consent", rec.getString("resultnumber"));
        assertEquals("approve", rec.getString("decisiontype"));
        assertEquals("同意", rec.getString("auditmessage"));

        TaskWorkFlowUtil.completeWfMsg(taskId, w, 7L, "驳回", "no", "一级审批", Map.of(11L, new LocaleString("a.pdf")));
        // The second call updates the same record rather than adding one.
        assertEquals(1, QueryServiceHelper.query("wf_trdhicomment", "id", idIs(taskId)).size());
        rec = record(taskId);
        assertEquals("Reject", rec.getString("resultnumber"));
        assertEquals("reject", rec.getString("decisiontype"));
        // The process instance id comes from the seeded wf_task row.
        assertEquals(9005L, rec.getLong("processinstanceid"));
        assertEquals("a.pdf", rec.getString("attachmententry.attachmentname"));
    }

    @Test
    void pushWfTaskCompletesWithDecisionAndTargetNode() {
        long w = wfTask(), w2 = wfTask();
        // With no target node, the task is simply completed with the decision, user and message.
        TaskWorkFlowUtil.pushWfTask(w, 7L, "Consent", "ok", null, null);
        DynamicObject wf = QueryServiceHelper.queryOne("wf_task", "completed, decision, completeuserid, completemessage", idIs(w));
        assertTrue(wf.getBoolean("completed"));
        assertEquals("Consent", wf.getString("decision"));
        assertEquals(7L, wf.getLong("completeuserid"));
        assertEquals("ok", wf.getString("completemessage"));

        TaskWorkFlowUtil.pushWfTask(w2, 7L, "Reject", "back", "node1", true);
        String vars = QueryServiceHelper.queryOne("wf_task", "variables", idIs(w2)).getString("variables");
        // A target node and a true flag put nextNodeId and dynReject into the task's variables.
        assertTrue(vars.contains("\"nextNodeId\":\"node1\"") && vars.contains("dynReject"), vars);

        assertThrows(NullPointerException.class, () -> TaskWorkFlowUtil.pushWfTask(null, 7L, "Consent", "", null, null));
        // A null id fails with NullPointerException, and id 0 fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TaskWorkFlowUtil.pushWfTask(0L, 7L, "Consent", "", null, null));
    }

    @Test
    void historyNodeInfoAndTaskTypeName() {
        long w = wfTask(), srcId = System.nanoTime();
        long type = save("task_tasktype", "number", "wftype", "name", "二级审批");
        DynamicObject his = saved("task_taskhistory", "sourcetaskid", srcId, "assignid", w, "sscid", SHOW_SSC,
                "pooltype", "1", "tasktypeid", type);

        // The record is keyed by the history's sourcetaskid; its subactivity name is taken from
        // the task type. The workflow task gets handle state "4" and user 8 as participant.
        TaskWorkFlowUtil.updateWfSscNodeInfoByTaskHis(his, "审批通过", "fine", 8L, "4");
        DynamicObject rec = record(srcId);
        assertEquals(8L, rec.getLong("userid"));
        assertEquals("审批通过", rec.getString("resultname"));
        assertEquals("二级审批", rec.getString("subactivityname"));
        DynamicObject wf = QueryServiceHelper.queryOne("wf_task", "handlestate, participants.userid", idIs(w));
        assertEquals("4", wf.getString("handlestate"));
        assertEquals(8L, wf.getLong("participants.userid"));

        assertEquals("二级审批", TaskWorkFlowUtil.getTaskTypeName(his, null));
        // A task with no task type and an empty second argument falls back to the default
        // first-level name.
        assertEquals("一级审批", TaskWorkFlowUtil.getTaskTypeName(obj("task_task"), ""));
    }

    /**
     * Every record written by batchUpdateWfPersonAndMsg is pending assignment, points at its
     * workflow task, and sets that task's handle state to "1".
     */
    private static void assertRecord(DynamicObject task, long user, long wfId) {
        DynamicObject rec = record(task.getLong("id"));
        assertEquals(user, rec.getLong("userid"));
        assertEquals("待分配", rec.getString("resultname"));
        assertEquals(wfId, rec.getLong("taskid"));
        DynamicObject wf = QueryServiceHelper.queryOne("wf_task", "handlestate, participants.userid", idIs(wfId));
        assertEquals("1", wf.getString("handlestate"));
        assertEquals(user, wf.getLong("participants.userid"));
    }

    private static DynamicObject record(long id) {
        return QueryServiceHelper.queryOne("wf_trdhicomment",
                "userid, resultname, resultnumber, decisiontype, auditmessage, taskid, processinstanceid, "
                        + "subactivityname, attachmententry.attachmentname", idIs(id));
    }

    private static QFilter[] idIs(long id) {
        return new QFilter("id", "=", id).toArray();
    }

    private static long wfTask() {
        return save("wf_task", "processinstanceid", 9005L);
    }

    /**
     * The bill type's external system is a bas_extenderp row whose number the test chooses.
     */
    private static long billType(String erp) {
        return save("task_taskbill", "externalerp", save("bas_extenderp", "number", erp));
    }
}
