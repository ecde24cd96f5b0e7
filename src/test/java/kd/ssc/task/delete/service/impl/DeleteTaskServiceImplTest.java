/*
 * Checks DeleteTaskServiceImpl's two deletion paths against seeded rows. deleteTaskWithoutUpdateWf
 * removes the task only. deleteSingleTask also removes the bill's vouchers and tracker rows, ends
 * the parallel-task instance and its running node, and writes a workflow comment and handle state.
 * Each task gets a fresh bill id from a static counter so vouchers and instances never collide. A
 * forceDeleteTask parameter saved by a test is removed after every test.
 */
package kd.ssc.task.delete.service.impl;

import static kd.ssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

class DeleteTaskServiceImplTest {
    /**
     * The operator passed to deleteSingleTask; it must show up as the comment's userid and the
     * workflow participant.
     */
    private static final long USER = 4001L;
    private static long billType, taskType;
    /**
     * Pre-incremented for each new bill, so vouchers and trackers keyed on the bill id belong to
     * one test only.
     */
    private static long nextBillId = 4_100_000L;
    private final DeleteTaskServiceImpl service = new DeleteTaskServiceImpl();
    /**
     * Holds the id of a task_paramcontrol row a test saved, so dropParam can remove it.
     */
    private long paramId;

    @BeforeAll
    static void seedBillType() {
        long ssc = save("bos_org", "number", "DELSSC");
        long bill = save("bos_entityobject", "number", "test_voucherbill");
        billType = save("task_taskbill", "number", "DELBT", "ssccenter", ssc, "bindbill", bill);
        taskType = save("task_tasktype", "number", "DELTT", "name", "一审");
    }

    @AfterEach
    void dropParam() {
        DeleteServiceHelper.delete("task_paramcontrol", new QFilter("id", "=", paramId).toArray());
    }

    /** The example's deletion: a task of a numeric bill and one of a foreign bill id. */
    @Test
    void deletesTasksWithoutUpdatingWorkflow() {
        // A numeric bill id and a foreign one such as "AB-1" are both deleted, with no workflow
        // task (assign "0").
        long sys = task(String.valueOf(++nextBillId), 0);
        long foreign = task("AB-1", 0);
        assertTrue(service.deleteTaskWithoutUpdateWf(sys));
        assertTrue(service.deleteTaskWithoutUpdateWf(foreign));
        assertFalse(exists("task_task", sys));
        assertFalse(exists("task_task", foreign));
    }

    @Test
    void deleteSingleTaskRemovesVoucherFailsInstanceAndWritesWorkflow() throws Exception {
        long billId = ++nextBillId;
        long voucher = voucher(billId, "A", false);
        long wfTask = save("wf_task", "handlestate", "1");
        long taskId = task(String.valueOf(billId), wfTask);
        long inst = save("task_partaskinst", "billtype", billType, "billid", billId, "ptstatus", "1",
                "workflowid", 99L);
        long running = save("task_partaskinstnode", "instantid", inst, "taskid", taskId, "state", 1);
        long other = save("task_partaskinstnode", "instantid", inst, "taskid", taskId, "state", 2);

        assertTrue(service.deleteSingleTask(taskId, "已删除", "单据删除", USER, 1));
        assertFalse(exists("task_task", taskId));
        assertFalse(exists("gl_voucher", voucher));
        assertFalse(QueryServiceHelper.exists("ai_daptracker", new QFilter("sourcebillid", "=", billId).toArray()));
        assertEquals("3", row("task_partaskinst", inst, "ptstatus").getString("ptstatus"));
        assertEquals(3, row("task_partaskinstnode", running, "state").getInt("state"));
        assertEquals(2, row("task_partaskinstnode", other, "state").getInt("state"));
        DynamicObject record = row("wf_trdhicomment", taskId, "resultname,auditmessage,subactivityname,userid");
        assertEquals("已删除", record.getString("resultname"));
        assertEquals("单据删除", record.getString("auditmessage"));
        assertEquals("一审", record.getString("subactivityname"));
        assertEquals(USER, record.getLong("userid"));
        DynamicObject wf = row("wf_task", wfTask, "handlestate,participants.userid");
        assertEquals("5", wf.getString("handlestate"));
        assertEquals(USER, wf.getLong("participants.userid"));
    }

    @Test
    void voucherErrorsForcedDeleteAndNoOps() throws Exception {
        long audited = ++nextBillId;
        long auditedVoucher = voucher(audited, "C", false);
        long t1 = task(String.valueOf(audited), 0);
        // A voucher in status C fails with delete_task_0 and leaves both the task and the voucher
        // in place.
        KDException e = assertThrows(KDException.class, () -> service.deleteSingleTask(t1, "已删除", "单据删除", USER, 1));
        assertEquals("delete_task_0", e.getErrorCode().getCode());
        assertEquals("存在已审核凭证。", e.getMessage());
        assertTrue(exists("task_task", t1));
        assertTrue(exists("gl_voucher", auditedVoucher));

        long posted = ++nextBillId;
        voucher(posted, "A", true);
        long t2 = task(String.valueOf(posted), 0);
        e = assertThrows(KDException.class, () -> service.deleteSingleTask(t2, "已删除", "单据删除", USER, 1));
        assertEquals("delete_task_0", e.getErrorCode().getCode());
        // A posted voucher fails too; the message names the bill id and the voucher number V plus
        // the bill id.
        assertEquals("删除凭证失败，单据id：" + posted + "，失败原因：凭证V" + posted + "已过账，不能删除。", e.getMessage());
        // The plain path also refuses while the voucher blocks, until forceDeleteTask is true.
        assertFalse(service.deleteTaskWithoutUpdateWf(t2));
        assertTrue(exists("task_task", t2));
        paramId = save("task_paramcontrol", "paramname", "forceDeleteTask", "paramvalue", "true");
        assertTrue(service.deleteTaskWithoutUpdateWf(t2));
        assertFalse(exists("task_task", t2));

        // t2 is now unknown: true, and no workflow record appears
        assertTrue(service.deleteSingleTask(t2, "已删除", "单据删除", USER, 1));
        assertFalse(exists("wf_trdhicomment", t2));
        long t3 = task(String.valueOf(++nextBillId), 0);
        // An empty result name still deletes the task but writes no comment.
        assertTrue(service.deleteSingleTask(t3, "", "单据删除", USER, 1));
        assertFalse(exists("task_task", t3));
        assertFalse(exists("wf_trdhicomment", t3));
    }

    private static long task(String billId, long assignId) {
        // assignid is stored as a string, "0" for a task without a workflow task.
        return save("task_task", "billtype", billType, "tasktypeid", taskType, "billid", billId, "billnumber", "DEL-" + billId,
                "assignid", String.valueOf(assignId));
    }

    private static long voucher(long billId, String status, boolean posted) {
        // billno "V" plus the bill id is what the posted-voucher error quotes; the tracker row
        // links the bill to the voucher.
        long id = save("gl_voucher", "billno", "V" + billId, "billstatus", status, "ispost", posted);
        save("ai_daptracker", "sourcebillid", billId, "voucherid", id);
        return id;
    }

    private static boolean exists(String entity, long id) {
        return QueryServiceHelper.exists(entity, new QFilter("id", "=", id).toArray());
    }

    private static DynamicObject row(String entity, long id, String fields) {
        return QueryServiceHelper.queryOne(entity, fields, new QFilter("id", "=", id).toArray());
    }
}
