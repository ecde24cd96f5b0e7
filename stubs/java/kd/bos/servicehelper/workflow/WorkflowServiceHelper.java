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
        for (DynamicObject row : BusinessDataServiceHelper.load(WF_TASK, WF_TASK_FIELDS,
                new QFilter[]{new QFilter("id", "in", ids), new QFilter("completed", "=", false)})) {
            tasks.add(toTaskInfo(row));
        }
        return tasks;
    }

    /**
     * Writes each open task's handle state and makes the given users its participants, with their
     * names from {@code userNames} (userId to name) where it has them.
     */
    public static void batchUpdateTaskInfoAndParticipant(List<TaskAndParticipantBatchUpdateParams> params,
                                                         Map<Long, ILocaleString> userNames) {
        List<DynamicObject> rows = new ArrayList<>(params.size());
        for (TaskAndParticipantBatchUpdateParams param : params) {
            rows.add(applyTaskInfo(param.getTaskInfo(), param.getParticipants(), userNames));
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /**
     * Completes the open workflow task: it is closed with the decision, the user, the message and
     * the variables (as JSON), and its modify time becomes now.
     */
    public static void completeTask(Long taskId, Long userId, String decisionNumber, String message,
                                    Map<String, Object> variables) {
        DynamicObject row = loadOpenTask(taskId);
        Date now = new Date();
        row.set("completed", true);
        row.set("decision", decisionNumber);
        row.set("completeuserid", userId);
        row.set("completemessage", message);
        row.set("variables", JSON.toJSONString(variables));
        row.set("completetime", now);
        row.set("modifydate", now);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    public static ThirdCommentInfo createNewTrdComment() {
        return new ThirdCommentInfo();
    }

    /** Adds the record under its id. */
    public static void addTrdComment(ThirdCommentInfo info) {
        updateTrdComment(info);
    }

    /** Writes the fields the record carries onto the row with its id, adding the row if missing. */
    public static void updateTrdComment(ThirdCommentInfo info) {
        SaveServiceHelper.save(new DynamicObject[]{mergeTrdComment(info)});
    }

    /** {@link #updateTrdComment} for each record, saved together. */
    public static void batchUpdateTrdComment(List<ThirdCommentInfo> infos) {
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
        return BusinessDataServiceHelper.loadSingle(WF_TASK, WF_TASK_FIELDS,
                new QFilter[]{new QFilter("id", "=", id), new QFilter("completed", "=", false)});
    }

    private static TaskInfo toTaskInfo(DynamicObject row) {
        return new TaskInfo(row.getLong("id"), row.getLong("processinstanceid"), row.getString("handlestate"));
    }

    private static DynamicObject applyTaskInfo(TaskInfo taskInfo, List<Long> participants,
                                               Map<Long, ILocaleString> userNames) {
        DynamicObject row = loadOpenTask(taskInfo.getId());
        row.set("handlestate", taskInfo.getHandleState());
        DynamicObjectCollection rows = row.getDynamicObjectCollection("participants");
        rows.clear();
        for (Long userId : participants) {
            DynamicObject participant = rows.addNew();
            participant.set("userid", userId);
            ILocaleString name = userNames.get(userId);
            participant.set("username", name == null ? null : name.getLocaleValue());
        }
        row.set("modifydate", new Date());
        return row;
    }

    private static DynamicObject mergeTrdComment(ThirdCommentInfo info) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(TRD_COMMENT, TRD_COMMENT_FIELDS,
                new QFilter[]{new QFilter("id", "=", info.getId())});
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(TRD_COMMENT);
            row.set("id", info.getId());
        }
        writeTrdComment(row, info);
        return row;
    }

    /** Sets each field the record carries (not null) on the row. */
    private static void writeTrdComment(DynamicObject row, ThirdCommentInfo info) {
        setIfGiven(row, "taskid", info.getTaskId());
        setIfGiven(row, "processinstanceid", info.getProcessInstanceId());
        setIfGiven(row, "userid", info.getUserId());
        setIfGiven(row, "audittime", info.getAuditTime() == null ? null : new Date(info.getAuditTime()));
        setIfGiven(row, "auditmessage", info.getAuditMesssage());
        setIfGiven(row, "sourcesystem", info.getSourceSystem());
        setIfGiven(row, "subactivityname", info.getSubactivityName());
        setIfGiven(row, "resultname", info.getResultName());
        setIfGiven(row, "resultnumber", info.getResultNumber());
        setIfGiven(row, "decisiontype", info.getDecisiontype());
        if (info.getAttchments() != null) {
            DynamicObjectCollection rows = row.getDynamicObjectCollection("attachmententry");
            rows.clear();
            for (Map.Entry<Long, ILocaleString> attachment : info.getAttchments().entrySet()) {
                DynamicObject entry = rows.addNew();
                entry.set("attachmentid", attachment.getKey());
                entry.set("attachmentname", attachment.getValue().getLocaleValue());
            }
        }
    }

    private static void setIfGiven(DynamicObject row, String name, Object value) {
        if (value != null) {
            row.set(name, value);
        }
    }
}
