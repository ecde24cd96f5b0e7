/*
 * Handles image uploads for business bills, given as a map from bill id to upload information.
 * Live tasks of those bills, outside the quality sample library, are marked as having images and
 * moved out of the rescan state or the upload-image pool. All of them are then saved in one call,
 * and a rescan change is also logged as a state change. Next, each task may get its workflow
 * persons and messages refreshed, followed by a smart audit of its attachments. Bills without a
 * live task go straight to the audit, under the bill type stored in their image mapping row.
 */
package kd.ssc.task.image;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.ext.ssc.enums.IDITaskTypeEnum;
import kd.bos.ext.ssc.enums.ImageScannerShowTypeEnum;
import kd.bos.ext.ssc.helper.TaskApproveIDIHelper;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.enums.DisplayOperationEnum;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.helper.TaskBillChildQueryServiceHelper;
import kd.ssc.task.util.TaskWorkFlowUtil;

public class TaskUploadImage {
    private static final Log log = LogFactory.getLog(TaskUploadImage.class);


    /**
     * 根据业务单id，更新对应任务状态
     */
    public void updateTaskInfo(Map<String, ImageInfo> billImageMap) throws Exception {
        if ((billImageMap == null) || (billImageMap.size() == 0)) {
            log.info(".updateTaskInfo().billImageMap is null or billImageMap.size() = 0");
            return;
        }

        // Tasks are matched by every bill id in the map; rows with qualitysamplelibrary not 0 are
        // left out, so only each bill's live task changes.
        QFilter billIdFil = new QFilter("billid", "in", billImageMap.keySet());
        QFilter notQuaCheckFil = new QFilter("qualitysamplelibrary", "=", 0);
        // 查询任务信息
        DynamicObject[] tasks = BusinessDataServiceHelper.load(
                "task_task",
                "sscid,oldtaskstate,state,imageuploadtime,pooltype,tasktypeid,billtype,personid,createtime,billid,imageok,source,assignid",
                new QFilter[]{billIdFil, notQuaCheckFil}
        );
        // With no live task, each bill whose mapping row exists is still audited under the
        // mapping's bill type; bills with no mapping row are skipped.
        if ((tasks == null) || (tasks.length == 0)) {
            log.info(".updateTaskInfo().task is null or task.size() = 0");
            for (Map.Entry<String, ImageInfo> entry : billImageMap.entrySet()) {
                String billId = entry.getKey();
                DynamicObject imageInfo = SscImageServiceUtil.getImageMapByBillId(billId);
                if (imageInfo == null) {
                    continue;
                }

                String entityNumber = imageInfo.getString("billtype");
                callAttachmentReviewByImage(entityNumber, billId);
            }
            return;
        }

        // One timestamp is shared by every task updated in this call.
        Date now = new Date();
        // Holds, per task id, the pool type of tasks moved out of the upload-image pool below; the
        // second loop reads it to pick the tasks that need a workflow update.
        HashMap<String, String> oldPoolTypeMap = new HashMap<>();
        for (DynamicObject task : tasks) {
            // Every matched task is marked as having images, whichever branch follows.
            task.set("imageok", "1");
            if (TaskStateEnum.RESCAN.getValue().equals(task.getString("state"))) {
                // The change is logged before the state is overwritten, because addJobStateTime
                // reads the task's current state as the old one; moving it below would log the new
                // state as old.
                this.addJobStateTime(task, DisplayOperationEnum.REUPLOADIMAGE.getValue(), TaskStateEnum.REUPLOAD_IMAGE.getValue(), "0", "", null);
                // 若任务状态是重新扫描，则改为重新上传影像
                task.set("oldtaskstate", task.getString("state"));
                task.set("state", TaskStateEnum.REUPLOAD_IMAGE.getValue());
                task.set("imageuploadtime", now);
            } else if (TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue().equals(task.getString("pooltype"))) {
                oldPoolTypeMap.put(task.getString("id"), task.getString("pooltype"));
                task.set("imageuploadtime", now);
                task.set("oldtaskstate", task.getString("state"));
                task.set("state", TaskStateEnum.TO_BE_DIS.getValue());
                task.set("pooltype", TaskPoolTypeEnum.TO_BE_DIS.getValue());
            }
        }
        SaveServiceHelper.save(tasks);

        for (DynamicObject task : tasks) {
            try {
                // 上传影像通知工作流
                String billId = task.getString("billid");
                // The bill id is a key of the map here, since tasks were selected by its keys.
                String scanUserID = billImageMap.get(billId).getScanuserId();
                // This is "" when no task exists for the bill and null when its bill type has no
                // external system; neither equals KDCC.
                String extendErp = getExternalerp(billId);
                // The workflow refresh below applies only when the bill type's external system
                // number equals KDCC, ignoring case.
                if ("KDCC".equalsIgnoreCase(extendErp)) {
                    //拿到影像显示控制参数：影像扫描人/单据提交人
                    String param = SscImageServiceUtil.getScannerShowControlParam();
                    long userId = -1L;
                    if (ImageScannerShowTypeEnum.SCANNER.getShowType().equals(param)) {
                        //影像扫描人,默认当前用户
                        userId = getDataMapping(scanUserID);
                        if (userId == -1) {
                            if (scanUserID != null) {
                                if (StringUtils.isNumberString(scanUserID)) {
                                    userId = Long.parseLong(scanUserID);
                                } else {
                                    //有可能没有取到影像扫描人，默认设置为当前用户
                                    userId = RequestContext.get().getCurrUserId();
                                }
                            } else {
                                userId = 0;
                            }
                        }

                    } else if (ImageScannerShowTypeEnum.SUBMITTER.getShowType().equals(param)) {
                        //单据提交人
                        String creator = billImageMap.get(billId).getCreator();
                        if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(creator)) {
                            userId = Long.parseLong(creator);
                        }
                    }
                    // Only tasks moved out of the upload-image pool in the first loop have an
                    // entry, so only they get workflow persons and messages refreshed.
                    String oldPoolType = oldPoolTypeMap.get(task.getString("id"));
                    if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(oldPoolType) && TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue().equals(oldPoolType)) {
                        TaskWorkFlowUtil.batchUpdateWfPersonAndMsg(new DynamicObject[] {task});
                    }
                }

                // The audit uses the number of the business bill bound to the task's bill type; a
                // task without a bill type is only logged.
                DynamicObject billType = (DynamicObject) task.get("billtype");
                if (billType != null) {
                    String entityNumber = billType.getString("bindbill.number");
                    this.callAttachmentReviewByImage(entityNumber, billId);
                } else {
                    log.info("TaskUploadImage: billtype is null for task id = {}", task.getLong("id"));
                }
            } catch (Exception e) {
                log.error("上传影像通知工作流失败：" + e.getMessage(), e);
                throw e;
            }
        }
    }

    /**
     * 记录任务状态变更
     */
    private void addJobStateTime(DynamicObject jobObj,
                                 String operation,
                                 String newJobState,
                                 String messageState,
                                 String message,
                                 String innerMsg) throws KDException {
        // Inserts one task_statechange row stamped with the current time. It holds the task's
        // current state as the old state, the given new state, operation and messages, and the
        // operator, task type, bill type and bill id read from the task.
        ORM orm = ORM.create();
        DynamicObject stateChangeObj = orm.newDynamicObject("task_statechange");
        stateChangeObj.set("jobid", jobObj.getString("id"));
        stateChangeObj.set("oldjobstate", jobObj.getString("state"));
        stateChangeObj.set("newjobstate", newJobState);
        stateChangeObj.set("message", message);

        stateChangeObj.set("messagestate", messageState);
        stateChangeObj.set("operatorid", jobObj.getLong("personid.id"));
        stateChangeObj.set("operation", operation);
        stateChangeObj.set("tasktype", jobObj.getLong("tasktypeid.id"));
        stateChangeObj.set("billtype", jobObj.getLong("billtype.id"));
        stateChangeObj.set("changetime", new Date());
        stateChangeObj.set("innermsg", innerMsg);

        stateChangeObj.set("billid", jobObj.getString("billid"));
        orm.insert(stateChangeObj);
    }

    /**
     * Two lookups: task by bill id, then its bill type's external ERP number. Returns "" when the
     * bill has no task or its bill type row is missing.
     */
    private String getExternalerp(Object billid) {
        QFilter idFilter = new QFilter("billid", "=", billid);
        QFilter[] filters = new QFilter[] {idFilter};
        DynamicObject taskObject = QueryServiceHelper.queryOne("task_task", "billtype", filters);
        if (taskObject == null) {
            return "";
        }
        // The second query uses the bill type id of the task found by the first.
        idFilter = new QFilter("id", "=", taskObject.getLong("billtype"));
        filters = new QFilter[] {idFilter};
        DynamicObject taskbillObject = QueryServiceHelper.queryOne("task_taskbill", "externalerp.number", filters);
        return taskbillObject == null ? "" : taskbillObject.getString("externalerp.number");
    }


    /**
     * Maps an external user id to its internal data id through bas_datamapping, returning -1 when
     * no mapping row exists.
     */
    public static long getDataMapping(String scanUserID) {

        QFilter idFilter = new QFilter("extdataid", "=", scanUserID);
        QFilter[] filters = new QFilter[] {idFilter};
        DynamicObject datamapping = QueryServiceHelper.queryOne("bas_datamapping", "dataid", filters);
        if (datamapping == null) {
            return -1;
        }
        return datamapping.getLong("dataid");
    }

    /**
     * Looks up the recognition schemes for the task's bill type and task type, then starts the
     * smart audit with the bound business bill number, the bill id as a number and the task id.
     * Any failure, including a bill id that is not numeric, is only logged.
     */
    private void callAttachmentReviewBySsc(DynamicObject taskDo) {
        Long taskId = taskDo.getLong("id");
        String billID = taskDo.getString("billid");

        try {
            // 影像识别信息获取
            DynamicObject billType = (DynamicObject) taskDo.get("billtype"); // 任务单单据类型
            DynamicObject taskType = (DynamicObject) taskDo.get("tasktypeid"); // 任务单工单类型
            String entityNumber = billType.getString("bindbill.number");
            Long billTypeId = billType.getLong("id");
            Long taskTypeId = taskType.getLong("id");
            List<String> idiSchemaList = TaskBillChildQueryServiceHelper.listTaskBillChildIdiSchema(billTypeId, taskTypeId);

            TaskApproveIDIHelper.executeSmartAudit(entityNumber, Long.parseLong(billID), IDITaskTypeEnum.SSC.getValue(), taskId, idiSchemaList, true);
        } catch (Exception e) {
            log.error("callAttachmentReviewBySsc error, taskId = {}, billID = {}", taskId, billID, e);
        }
    }

    /**
     * Starts the smart audit of the bill's live task (outside the quality sample library) through
     * callAttachmentReviewBySsc; for a bill without such a task, the audit is asked for the bill
     * itself, with no task and no schemes. A failure is only logged.
     */
    private void callAttachmentReviewByImage(String entityNumber, String billID) {
        // The task must belong to the bill, have a bill type bound to the given business bill and
        // lie outside the quality sample library.
        DynamicObject task = BusinessDataServiceHelper.loadSingle("task_task", "id,billid,billtype,tasktypeid",
                new QFilter[]{new QFilter("billid", "=", billID), new QFilter("billtype.bindbill.number", "=", entityNumber),
                        new QFilter("qualitysamplelibrary", "=", 0)});
        if (task != null) {
            callAttachmentReviewBySsc(task);
            return;
        }
        try {
            TaskApproveIDIHelper.executeSmartAudit(entityNumber, Long.parseLong(billID), IDITaskTypeEnum.SSC.getValue(), null, null, true);
        } catch (Exception e) {
            log.error("callAttachmentReviewByImage error, billID = {}", billID, e);
        }
    }
}
