/*
 * Deletes shared-service tasks in task_task together with the accounting vouchers and
 * collaboration records tied to them. Both public entry points load the task through getTask and
 * treat a missing task as a successful delete. They then use sysBill to choose a path. For a bill
 * with a numeric id, the linked vouchers are removed first through the bill's own deletevoucher
 * operation, then deleteTaskAndInst fails the open collaboration instances and deletes the task.
 * For any other bill, only the task row is deleted. deleteSingleTask raises KDException codes
 * delete_task_0/1/2 carrying a JSON snapshot of the task and can then update the workflow comment,
 * while deleteTaskWithoutUpdateWf swallows voucher errors and asks a control parameter whether to
 * go on.
 */
package kd.ssc.task.delete.service.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.delete.service.DeleteTaskService;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.enums.InstNodeEnum;
import kd.ssc.task.util.SSCBosUtil;
import kd.ssc.task.util.TaskCommonUtil;
import kd.ssc.task.util.TaskWorkFlowUtil;

/**
 * Holds no instance state besides the logger; all reads and writes go through the platform service
 * helpers.
 */
public class DeleteTaskServiceImpl implements DeleteTaskService {

    private static final Log log = LogFactory.getLog(DeleteTaskServiceImpl.class);

    @Override
    public boolean deleteSingleTask(long taskId, String newStatus, String newComment, long userId, int status)
            throws Exception {
        boolean deleteTaskSuccess = false;
        // A per-call holder rather than a thread-shared value: the helper stores the loaded task
        // in it before any delete step runs, so the catch block below can still read the task when
        // deletion throws.
        ThreadLocal<DynamicObject> task = new ThreadLocal<>();
        try {
            deleteTaskSuccess = deleteSingleTaskExceptModifyComment(taskId, task);
        } catch (Exception e) {
            // Used when no task was loaded (id 0, no row, or the query itself failed), so the
            // exception still gets a detail argument.
            String taskStr = "empty";
            if (task.get() != null) {
                taskStr = buildExJson4Task(task.get());
            }
            // 先看一下是不是自定义的异常子类
            if (e instanceof KDException) {
                ErrorCode code = ((KDException) e).getErrorCode();
                // delete_task_0 errors from deleteVoucher keep their own code and user-facing
                // message; every other exception, including a KDException with another code, is
                // rewrapped as delete_task_1 carrying the original message.
                if (code != null && "delete_task_0".equals(code.getCode())) {
                    throw new KDException(e, code, new Object[]{taskStr});
                }
            }
            ErrorCode code = new ErrorCode("delete_task_1", e.getMessage());
            throw new KDException(e, code, new Object[]{taskStr});
        }
        // 最后更新流程中心中的评注内容
        if (newStatus == null || newStatus.isEmpty() || newComment == null || newComment.isEmpty()) {
            return deleteTaskSuccess;
        }
        // The comment is updated only after a successful delete of an existing task. A false
        // delete result is returned as it is, without any update.
        if (deleteTaskSuccess && task.get() != null) {
            try {
                // This runs only after deletion has already returned true, so delete_task_2 tells
                // the caller that the failure came from the comment update and not from the
                // delete.
                TaskWorkFlowUtil.updateWfMsgAfterTaskDelete(task.get(), newStatus, newComment, userId, status, "");
            } catch (Exception e) {
                String taskStr = buildExJson4Task(task.get());
                ErrorCode code = new ErrorCode("delete_task_2", e.getMessage());
                throw new KDException(e, code, new Object[]{taskStr});
            }
        }
        return deleteTaskSuccess;
    }

    /**
     * Returns true for a missing task. It returns false when voucher deletion reports false or
     * when a non-system task's row was not deleted. Otherwise it returns the deleteTaskAndInst
     * result. Exceptions from deleteVoucher and deleteTaskAndInst propagate to deleteSingleTask.
     */
    private boolean deleteSingleTaskExceptModifyComment(long taskId, ThreadLocal<DynamicObject> taskCache)
            throws Exception {
        DynamicObject task = getTask(taskId);
        // 不存在的任务删除不抛出异常
        if (task == null) {
            log.info("任务不存在，taskid：" + taskId);
            return true;
        }
        // 缓存传出
        taskCache.set(task);
        if (sysBill(task)) {
            // 系统单据才删凭证和任务
            if (!deleteVoucher(task)) {
                // 凭证删除失败则不删除任务
                return false;
            }
            return deleteTaskAndInst(task);
        }
        // 异构单据只删除任务
        log.info("异构单据，任务id：" + taskId);
        QFilter taskDeleteFilter = new QFilter("id", "=", task.getLong("id"));
        int deletedCount = DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
        // Exactly one row must go; if the task vanished between the query and the delete, the
        // count is 0 and the result is false.
        return deletedCount == 1;
    }

    /**
     * Fails every collaboration instance of the same bill (same billtype and billid) that is still
     * processing and bound to a workflow (workflowid not 0), along with their processing nodes,
     * and then deletes the task. When instances exist, the saves and the delete share one
     * transaction. This method returns true on every path; failures surface only as exceptions.
     */
    public boolean deleteTaskAndInst(DynamicObject task) {
        QFilter taskDeleteFilter = new QFilter("id", "=", task.getLong("id"));
        Long billType = task.getLong("billtype");
        Long billID = task.getLong("billid");
        QFilter[] qFilters = new QFilter[]{
                new QFilter("billtype", "=", billType),
                new QFilter("billid", "=", billID),
                new QFilter("ptstatus", "=", FlowInstEnum.PROCESSING.getValue()),
                new QFilter("workflowid", "!=", 0L),
        };
        // Only id and ptstatus are loaded, since ptstatus is the only field changed and saved
        // back.
        DynamicObject[] insts = BusinessDataServiceHelper.load(
                "task_partaskinst",
                "id, ptstatus",
                qFilters
        );
        // 存在对应的协同实例，则更新状态为 失败，并且删除对应的任务
        if (insts != null && insts.length != 0) {
            Set<Long> instIdSet = new HashSet<>(insts.length);
            for (DynamicObject inst : insts) {
                // Instance keys are collected so that all their nodes can be fetched with one "in"
                // query.
                instIdSet.add((Long) inst.getPkValue());
                inst.set("ptstatus", FlowInstEnum.FAILED.getValue());
            }
            QFilter[] nodeFilter = new QFilter[]{
                    new QFilter("instantid", "in", instIdSet)
            };
            DynamicObject[] nodes = BusinessDataServiceHelper.load(
                    "task_partaskinstnode",
                    "taskid,state",
                    nodeFilter
            );
            // 同时将处理中的协同实例节点置为失败
            if (nodes != null && nodes.length != 0) {
                for (DynamicObject node : nodes) {
                    // Nodes in other states keep their state but are still saved with the batch.
                    if (node.getInt("state") == InstNodeEnum.PROCESSING.getValue()) {
                        node.set("state", InstNodeEnum.FAILED.getValue());
                    }
                }
                // markRollback before rethrowing keeps the status updates from being committed
                // when the task delete fails; closing the handle ends the transaction.
                try (
                        TXHandle h = TX.required(this.getClass().getName() + "deleteTaskWithInstNode");
                ) {
                    try {
                        // 先更新
                        SaveServiceHelper.save(insts);
                        SaveServiceHelper.save(nodes);
                        // 再删除
                        DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
                    } catch (Exception e) {
                        h.markRollback();
                        throw e;
                    }
                }
                return true;
            } else {
                // Same update-then-delete order as above, without nodes to save.
                try (
                        TXHandle h = TX.required(this.getClass().getName() + "deleteTask");
                ) {
                    try {
                        // 先更新
                        SaveServiceHelper.save(insts);
                        // 再删除
                        DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
                    } catch (Exception e) {
                        h.markRollback();
                        throw e;
                    }
                }
                return true;
            }
        } else {
            //直接删除任务
            DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
            return true;
        }
    }

    /**
     * 删除任务单据关联的凭证，吞掉抛出的异常
     */
    private boolean deleteVoucherWithoutException(DynamicObject task) {
        // Returns false both when deleteVoucher throws (the error, such as an audited voucher, is
        // only logged) and when it returns false.
        boolean result = false;
        try {
            result = deleteVoucher(task);
        } catch (Exception e) {
            log.error("凭证删除失败：", e);
        }
        return result;
    }

    /**
     * 删除任务单据关联的凭证
     */
    public boolean deleteVoucher(DynamicObject task) throws Exception {
        // Read as a long because sysBill has already confirmed the billid is a numeric string.
        long billId = task.getLong("billid");
        // 1、依据任务单据id查询关联的凭证
        QFilter[] idFilters = new QFilter[1];
        idFilters[0] = new QFilter("sourcebillid", "=", billId);
        // ai_daptracker maps a source bill to the vouchers generated from it; one bill can yield
        // several voucher ids.
        DynamicObjectCollection voucherDyns = QueryServiceHelper.query("ai_daptracker", "voucherid", idFilters);
        if (voucherDyns == null || voucherDyns.isEmpty()) {
            // 没有关联的凭证，不需要删除
            return true;
        }
        List<Long> voucherIds = voucherDyns.stream()
                .map(d -> d.getLong("voucherid")).collect(Collectors.toList());
        QFilter[] existFilters = new QFilter[2];
        existFilters[0] = new QFilter("id", "in", voucherIds);
        // 凭证状态
        existFilters[1] = new QFilter("billstatus", "=", "C");
        // If even one linked voucher has this status, nothing is deleted and the whole call fails.
        boolean existAudit = QueryServiceHelper.exists("gl_voucher", existFilters);
        if (existAudit) {
            // 抛的异常代码必须是0，否则删除时无提示
            ErrorCode errorCode = new ErrorCode("delete_task_0",
                    ResManager.loadKDString("存在已审核凭证。", "DeleteTaskServiceImpl_0", "ssc-task-common", new Object[0]));
            throw new KDException(errorCode);
        }
        // 2、通过单据的删除凭证操作删除凭证
        String billEntity = TaskCommonUtil.getBillEntityNumberByTask(task.getLong("id"));
        OperateOption option = OperateOption.create();
        Map<String, Object> voucherOperate = EntityMetadataCache.getDataEntityOperate(billEntity, "deletevoucher");
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                (String) voucherOperate.get("key"),
                billEntity,
                new Object[]{billId},
                option
        );
        if (!operationResult.isSuccess()) {
            List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
            StringBuilder allErrorMsgStr = new StringBuilder();
            // Messages are joined with no separator, so errors "A" and "B" become "AB" in the %2$s
            // slot, and the bill id fills %1$s.
            allErrorInfo.forEach(error -> allErrorMsgStr.append(error.getMessage()));
            String exceptionString = String.format(
                    ResManager.loadKDString("删除凭证失败，单据id：%1$s，失败原因：%2$s",
                            "DeleteTaskServiceImpl_1", "ssc-task-common", new Object[0]),
                    billId, allErrorMsgStr.toString());
            // Uses code delete_task_0 so that deleteSingleTask rethrows it with its message
            // intact.
            ErrorCode errorCode = new ErrorCode("delete_task_0", exceptionString);
            throw new KDException(errorCode);
        }
        return true;
    }

    /**
     * Examples: "123" gives true; null, "", and "0" give false; "AB-1" and "-5" give false because
     * the pattern allows digits only.
     */
    private boolean sysBill(DynamicObject task) {
        // billid为空，或者 不是数值字符串的 算异构单据
        String billIdStr = task.getString("billid");
        if (billIdStr == null || billIdStr.isEmpty() || billIdStr.equals("0")) {
            return false;
        }
        return billIdStr.matches("[0-9]+");
    }

    private DynamicObject getTask(long taskId) {
        // Id 0 skips the query and is reported as a missing task.
        if (taskId == 0) {
            return null;
        }
        QFilter taskFilter = new QFilter("id", "=", taskId);
        // These are the fields that buildExJson4Task and the deletion steps read; queryOne yields
        // null when no row matches.
        String selectField = "id,sscid,tasktypeid,billtype,billnumber,billid,assignid,pooltype";
        return QueryServiceHelper.queryOne(
                "task_task",
                selectField,
                new QFilter[]{taskFilter});
    }

    /**
     * Builds the error detail JSON. A numeric billid is written as a number, "X9" is kept as a
     * string, and assignid is included only when non-empty, parsed as a long.
     */
    private String buildExJson4Task(DynamicObject task) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("id", task.getLong("id"));
        map.put("sscid", task.getLong("sscid"));
        map.put("tasktypeid", task.getLong("tasktypeid"));
        map.put("billtype", task.getLong("billtype"));
        map.put("billnumber", task.getString("billnumber"));
        // 异构单据的billid可能不是数值
        String billIdStr = task.getString("billid");
        if (billIdStr != null && billIdStr.matches("[0-9]+")) {
            map.put("billid", Long.valueOf(billIdStr));
        } else {
            map.put("billid", billIdStr);
        }

        String assignId = task.getString("assignid");
        if (StringUtils.isNotEmpty(assignId)) {
            map.put("assignid", Long.valueOf(assignId));
        }
        return SerializationUtils.toJsonString(map);
    }

    /**
     * 单据删除时，删除对应任务（不修改流程中心任务）
     *
     * @param taskId 被删除的任务id
     */
    @Override
    public boolean deleteTaskWithoutUpdateWf(long taskId) {
        // Differs from deleteSingleTask: no task is handed back, no workflow comment is touched,
        // and voucher errors never propagate. Exceptions from deleteTaskAndInst still do.
        DynamicObject task = getTask(taskId);
        if (task == null) {
            // 不存在的任务删除不抛出异常
            return true;
        }
        if (sysBill(task)) {
            // 系统单据才删凭证和任务
            if (!deleteVoucherWithoutException(task)) {
                // 凭证删除失败时，由系统参数决定是否仍删除任务
                if (!isForceDelete()) {
                    return false;
                }
            }
            return deleteTaskAndInst(task);
        }
        // 异构单据只删除任务
        log.info("异构单据，任务id：" + taskId);
        QFilter taskDeleteFilter = new QFilter("id", "=", task.getLong("id"));
        int deletedCount = DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
        return deletedCount == 1;
    }

    private boolean isForceDelete() {
        String forceDelete = SSCBosUtil.getCtrlParam("forceDeleteTask");
        // Only the exact string "true" enables forced deletion; "TRUE", an empty value, or null
        // all keep the task.
        return "true".equals(forceDelete);
    }
}
