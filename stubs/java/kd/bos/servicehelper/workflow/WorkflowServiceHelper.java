// Stand-in for the ERP platform's workflow service helper: not the platform itself.
package kd.bos.servicehelper.workflow;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateParams;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.ThirdCommentInfo;

/**
 * The workflow on the store: tasks are {@code wf_task} rows (open until completed), third-party
 * approval records {@code wf_trdhicomment} rows under the id the caller sets, comments
 * {@code wf_comment} rows.
 */
public class WorkflowServiceHelper {

    private static final String WF_TASK = "wf_task";
    private static final String WF_TASK_FIELDS = "id,category,businesskey,processinstanceid,handlestate,"
            + "modifydate,completed,decision,completeuserid,completemessage,variables,completetime,"
            + "participants.userid,participants.username";
    private static final String TRD_COMMENT = "wf_trdhicomment";
    private static final String TRD_COMMENT_FIELDS = "id,taskid,processinstanceid,userid,audittime,auditmessage,"
            + "sourcesystem,subactivityname,resultname,resultnumber,decisiontype,"
            + "attachmententry.attachmentid,attachmententry.attachmentname";

    /** The open workflow task with this id, or null when there is none or it was completed. */
    public static TaskInfo findTaskById(Long id) {
        DynamicObject row = loadOpenTask(id);
        return row == null ? null : toTaskInfo(row);
    }

    /** The open workflow tasks among these ids; unknown and completed ones are left out. */
    public static List<TaskInfo> findTaskByIds(List<Long> ids) {
        List<TaskInfo> tasks = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return tasks;
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(WF_TASK, WF_TASK_FIELDS,
                new QFilter[]{new QFilter("id", "in", ids)});
        if (rows != null) {
            for (DynamicObject row : rows) {
                if (!row.getBoolean("completed")) {
                    tasks.add(toTaskInfo(row));
                }
            }
        }
        return tasks;
    }

    /**
     * Writes each task's handle state and makes the given users its participants, with their names
     * from {@code userNames} (userId to name) where it has them.
     */
    public static void batchUpdateTaskInfoAndParticipant(List<TaskAndParticipantBatchUpdateParams> params,
                                                         Map<Long, ILocaleString> userNames) {
        if (params == null || params.isEmpty()) {
            return;
        }
        List<DynamicObject> rows = new ArrayList<>(params.size());
        for (TaskAndParticipantBatchUpdateParams param : params) {
            rows.add(applyTaskInfo(param.getTaskInfo(), param.getParticipants(), userNames));
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /** One task's update, as {@code IWorkflowService.updateTaskInfoAndParticipant} does it. */
    public static void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> participants,
                                                    Map<Long, ILocaleString> userNames) {
        SaveServiceHelper.save(new DynamicObject[]{applyTaskInfo(taskInfo, participants, userNames)});
    }

    /**
     * Completes the open workflow task: it is closed with the decision, the user, the message and
     * the variables (as JSON), and its modify time becomes now. A task that is not open throws.
     */
    public static void completeTask(Long taskId, Long userId, String decisionNumber, String message,
                                    Map<String, Object> variables) {
        DynamicObject row = loadOpenTask(taskId);
        if (row == null) {
            throw new KDBizException("工作流任务不存在或已处理：" + taskId);
        }
        Date now = new Date();
        row.set("completed", true);
        row.set("decision", decisionNumber);
        row.set("completeuserid", userId);
        row.set("completemessage", message);
        row.set("variables", variables == null ? null : JSON.toJSONString(variables));
        row.set("completetime", now);
        row.set("modifydate", now);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    public static ThirdCommentInfo createNewTrdComment() {
        return new ThirdCommentInfo();
    }

    /** Adds the record under its id; a record with that id already there throws. */
    public static void addTrdComment(ThirdCommentInfo info) {
        if (info.getId() != null && loadTrdComment(info.getId()) != null) {
            throw new KDBizException("第三方审批记录已存在：" + info.getId());
        }
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(TRD_COMMENT);
        if (info.getId() != null) {
            row.set("id", info.getId());
        }
        writeTrdComment(row, info);
        SaveServiceHelper.save(new DynamicObject[]{row});
        info.setId(row.getLong("id"));
    }

    /** Writes the fields the record carries onto the row with its id, adding the row if missing. */
    public static void updateTrdComment(ThirdCommentInfo info) {
        SaveServiceHelper.save(new DynamicObject[]{mergeTrdComment(info)});
    }

    /** {@link #updateTrdComment} for each record, saved together. */
    public static void batchUpdateTrdComment(List<ThirdCommentInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        List<DynamicObject> rows = new ArrayList<>(infos.size());
        for (ThirdCommentInfo info : infos) {
            rows.add(mergeTrdComment(info));
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /** Keeps the comment as a {@code wf_comment} row. */
    public static void addComment(Comment comment) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("wf_comment");
        row.set("taskid", comment.getTaskId());
        row.set("userid", comment.getUserId());
        row.set("message", comment.getMessage());
        row.set("activityname", comment.getActivityName());
        row.set("resultname", comment.getResultName());
        row.set("time", comment.getTime());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static DynamicObject loadOpenTask(Long id) {
        if (id == null) {
            return null;
        }
        DynamicObject row = BusinessDataServiceHelper.loadSingle(WF_TASK, WF_TASK_FIELDS,
                new QFilter[]{new QFilter("id", "=", id)});
        return row == null || row.getBoolean("completed") ? null : row;
    }

    private static TaskInfo toTaskInfo(DynamicObject row) {
        return new TaskInfo(row.getLong("id"), row.getLong("processinstanceid"), row.getString("handlestate"));
    }

    private static DynamicObject applyTaskInfo(TaskInfo taskInfo, List<Long> participants,
                                               Map<Long, ILocaleString> userNames) {
        DynamicObject row = loadOpenTask(taskInfo.getId());
        if (row == null) {
            throw new KDBizException("工作流任务不存在或已处理：" + taskInfo.getId());
        }
        row.set("handlestate", taskInfo.getHandleState());
        if (participants != null) {
            DynamicObjectCollection rows = row.getDynamicObjectCollection("participants");
            rows.clear();
            for (Long userId : participants) {
                DynamicObject participant = rows.addNew();
                participant.set("userid", userId);
                ILocaleString name = userNames == null ? null : userNames.get(userId);
                participant.set("username", name == null ? null : name.getLocaleValue());
            }
        }
        row.set("modifydate", new Date());
        return row;
    }

    private static DynamicObject loadTrdComment(Long id) {
        return BusinessDataServiceHelper.loadSingle(TRD_COMMENT, TRD_COMMENT_FIELDS,
                new QFilter[]{new QFilter("id", "=", id)});
    }

    private static DynamicObject mergeTrdComment(ThirdCommentInfo info) {
        if (info.getId() == null) {
            throw new KDBizException("第三方审批记录缺少id。");
        }
        DynamicObject row = loadTrdComment(info.getId());
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(TRD_COMMENT);
            row.set("id", info.getId());
        }
        writeTrdComment(row, info);
        return row;
    }

    /** Sets each field the record carries (not null) on the row. */
    private static void writeTrdComment(DynamicObject row, ThirdCommentInfo info) {
        if (info.getTaskId() != null) {
            row.set("taskid", info.getTaskId());
        }
        if (info.getProcessInstanceId() != null) {
            row.set("processinstanceid", info.getProcessInstanceId());
        }
        if (info.getUserId() != null) {
            row.set("userid", info.getUserId());
        }
        if (info.getAuditTime() != null) {
            row.set("audittime", new Date(info.getAuditTime()));
        }
        if (info.getAuditMesssage() != null) {
            row.set("auditmessage", info.getAuditMesssage());
        }
        if (info.getSourceSystem() != null) {
            row.set("sourcesystem", info.getSourceSystem());
        }
        if (info.getSubactivityName() != null) {
            row.set("subactivityname", info.getSubactivityName());
        }
        if (info.getResultName() != null) {
            row.set("resultname", info.getResultName());
        }
        if (info.getResultNumber() != null) {
            row.set("resultnumber", info.getResultNumber());
        }
        if (info.getDecisiontype() != null) {
            row.set("decisiontype", info.getDecisiontype());
        }
        if (info.getAttchments() != null) {
            DynamicObjectCollection rows = row.getDynamicObjectCollection("attachmententry");
            rows.clear();
            for (Map.Entry<Long, ILocaleString> attachment : info.getAttchments().entrySet()) {
                DynamicObject entry = rows.addNew();
                entry.set("attachmentid", attachment.getKey());
                ILocaleString name = attachment.getValue();
                entry.set("attachmentname", name == null ? null : name.getLocaleValue());
            }
        }
    }
}
