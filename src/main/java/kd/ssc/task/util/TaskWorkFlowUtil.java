/*
 * Keeps SSC task records in step with the workflow engine's "my to-do" data by writing third-party
 * approval comments (`wf_trdhicomment`), workflow task handle states and participants. The batch
 * path runs in this order: `batchUpdateWfPersonAndMsg` filters tasks with `validatePass`, writes
 * comments through `batchUpdateWfMsg`, then updates task info and participants through
 * `batchUpdateWfTaskInfoAndParticipant`. Both steps share one per-call cache mapping each `sscid`
 * to its hide-user flag. The single-record paths (`completeWfMsg`, `updateWfMsgAfterTaskDelete`,
 * `updateWfSscNodeInfoByTaskHis`) build one `ThirdCommentInfo` and pick update or add by checking
 * whether a `wf_trdhicomment` row with the same id exists. User id -2 is the virtual user written
 * whenever the real user is hidden or unknown, and `pushWfTask` completes a workflow task with a
 * decision option and routing variables.
 */
package kd.ssc.task.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.government.observe.ObserveReporter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateParams;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.ThirdCommentInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.ssc.enums.AuditStateEnum;
import kd.ssc.enums.Source;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.ExceptionTypeEnum;
import kd.ssc.exception.enums.InterfaceTypeEnum;
import kd.ssc.exception.enums.SourceSystemEnum;
import kd.ssc.exception.factory.DtoCreateFactory;
import kd.ssc.exception.util.QueryParamUtil;

public class TaskWorkFlowUtil {
    private static Log log = LogFactory.getLog(TaskWorkFlowUtil.class);
    /**
     * Type tags handed to `validatePass`; the comment path passes `COMMONTYPE` and the batch
     * assignment path passes `ASSIGNTYPE`.
     */
    private static final String COMMONTYPE = "commontype";
    private static final String ASSIGNTYPE = "assigntype";

    /**
     * @param tasks
     * @param msg
     */
    @Deprecated
    public static void addWorkFlowComment(DynamicObject[] tasks, String msg, String result, Long person) {
        // A null array does nothing, and an empty array simply loops zero times.
        if (tasks == null) {
            return;
        }
        for (DynamicObject task : tasks) {
            // Only tasks accepted by `validatePass` get a comment; `addComment` then repeats the
            // source and KDCC check itself.
            if (validatePass(task, COMMONTYPE)) {
                TaskWorkFlowUtil.addComment(task, msg, result, person);
            }
        }
    }

    @Deprecated
    private static void addComment(DynamicObject task, String msg, String result, Long person) {
        // A missing person is written as user 0 on the comment.
        person = person == null ? 0L : person;
        String source = task.getString("source");
        String extendNum = task.getString("billtype.externalerp.number");
        // A comment is written only when the source equals the string form of the WorkFlow or
        // ParTask source value and the bill type's external ERP number is KDCC in any letter case.
        if ((source.equals(Integer.toString(Source.WorkFlow.getValue())) ||
                source.equals(Integer.toString(Source.ParTask.getValue()))) && "KDCC".equalsIgnoreCase(extendNum)) {
            Comment comment = buildCommon(task, msg, result, person);
            IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
            iWorkflowService.addComment(comment);
        }
    }

    /**
     * Builds a workflow `Comment` tied to the workflow task through the SSC task's `assignid`,
     * stamped with the current time. The activity name is always the localized first-level
     * approval text, whatever the task type.
     */
    private static Comment buildCommon(DynamicObject task, String msg, String result, Long person) {
        IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
        Comment comment = iWorkflowService.createNewComment();
        comment.setMessage(msg);
        comment.setTaskId(task.getLong("assignid"));
        comment.setTime(new Date());
        comment.setUserId(person);
        comment.setActivityName(ResManager.loadKDString("一级审批", "TaskWorkFlowUtil_0", "ssc-task-common", new Object[]{}));
        comment.setResultName(result);
        return comment;
    }

    /**
     * 更新工作流-我的待办状态
     *
     * @param task
     * @param back
     */
    @Deprecated
    public static void updateWfMsg(DynamicObject task, boolean back) {
        // Wraps the single task in a one-element list and passes no cache, so the batch method
        // creates a fresh one.
        batchUpdateWfMsg(Collections.singletonList(task), null);
    }

    /**
     * 批量更新工作流-我的待办状态
     *
     * @param tasks                 SSC 单号头表记录
     * @param cachedSscHideUserMap  批量写入 SSC 云审批意见表时匿名标识缓存
     */
    private static void batchUpdateWfMsg(List<DynamicObject> tasks , Map<Long, Boolean> cachedSscHideUserMap) {
        // Delegates with the SSC link flag set to false.
        batchUpdateWfMsg(tasks, cachedSscHideUserMap, false);
    }

    /**
     * 批量更新工作流-我的待办状态
     *
     * @param tasks
     * @param cachedSscHideUserMap
     * @param showSscLink   是否需要展示ssc任务处理链接
     */
    private static void batchUpdateWfMsg(List<DynamicObject> tasks , Map<Long, Boolean> cachedSscHideUserMap, boolean showSscLink) {
        // A null cache is replaced so that `computeIfAbsent` below always has a map to work on.
        if (cachedSscHideUserMap == null) {
            cachedSscHideUserMap = new HashMap<>(8);
        }
        List<ThirdCommentInfo> trdCommInfos = new ArrayList<>(tasks.size());
        for (DynamicObject task : tasks) {
            // Each task starts from the default record built by `getThirdCommentInfo`, whose id is
            // the SSC task id and whose result name comes from the pool type.
            ThirdCommentInfo trdCommInfo = getThirdCommentInfo(task);

            Long sscid = task.getLong("sscid.id");
            // Looks up the hide-user flag once per distinct `sscid`; for example, 10 tasks spread
            // over 2 `sscid` values cause 2 `isHideUser` calls. When called from
            // `batchUpdateWfPersonAndMsg`, the filled cache is reused by the task-info step.
            Boolean isHideUser = cachedSscHideUserMap.computeIfAbsent(sscid, 
                    v -> ParTaskAuditMsgUpdateUtil.isHideUser(sscid));
            // Hidden SSC records are written as virtual user -2; otherwise the task's person is
            // used, which is 0 when absent.
            Long personId = isHideUser ? -2L : getPersonID(task);
            trdCommInfo.setUserId(personId);

            trdCommInfos.add(trdCommInfo);
        }
        // A failed batch write is logged and swallowed, so the caller still goes on to update task
        // info and participants.
        try {
            WorkflowServiceHelper.batchUpdateTrdComment(trdCommInfos);
        } catch (Exception e) {
            log.error("kd.ssc.task.util.TaskWorkFlowUtil.batchUpdateWfMsg调用WorkflowServiceHelper.batchUpdateTrdComment()接口异常", e);
        }
    }

    /**
     * 暂时只针对删除任务时更新工作流审批信息
     *
     * @param task
     * @param newStatus
     * @param newComment
     */
    public static void updateWfMsgAfterTaskDelete(DynamicObject task, String newStatus, String newComment,  long userId, int status, String deleteFrom) {
        // Starts from the default record and then overwrites its result name and audit message
        // with the values passed in.
        ThirdCommentInfo thirdCommentInfo = getThirdCommentInfo(task);
        thirdCommentInfo.setResultName(newStatus);
        thirdCommentInfo.setAuditMesssage(newComment);
        // A user id of 0 (the job case described below) is turned into the virtual user -2.
        if (userId == 0L) {
            userId = -2L;
        }
        // 用户ID job把单据初始化为暗审 但是这里进来userId是0L 只能设为-2 遵循之前规则 始终暗审
        thirdCommentInfo.setUserId(userId);

        // 删除任务时，如果来自于delete listener那直接删除对应工作流的记录， 来自于job，直接更新状态
        if("taskCancelListener".equals(deleteFrom)){
            // In the listener case the comment row whose id equals the SSC task id is deleted,
            // which is the same id `getThirdCommentInfo` assigns. The record prepared above is not
            // written in this branch.
            QFilter filter = new QFilter("id", "=", task.getLong("id"));
            int res = DeleteServiceHelper.delete("wf_trdhicomment", new QFilter[]{filter}, 5);
            log.info("delete trdhicomment id:{},res:{}", task.getLong("id"), res);
        }else{
            // Outside the listener case the record is upserted: update when a row with the SSC
            // task id exists, add otherwise.
            if (commentExist(task.getLong("id"))) {
                WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
            } else {
                WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
            }
        }

        // Only status 1 also changes the workflow task, setting handle state "5" and replacing the
        // participants with the single user id, which may be -2.
        if (status == 1) {
            IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
            // `assignid` is read as a string and parsed, so the workflow task id must be numeric
            // text.
            Long workflowId = Long.valueOf(task.getString("assignid"));
            TaskInfo taskInfo = iWorkflowService.findTaskById(workflowId);
            // A workflow task that cannot be found is only logged; the comment update above has
            // already happened.
            if(taskInfo != null){
                taskInfo.setHandleState("5");
                List<Long> userlist = new ArrayList();
                userlist.add(Long.valueOf(userId));
                iWorkflowService.updateTaskInfoAndParticipant(taskInfo,userlist);
            }else{
                log.info("updateWfMsgAfterTaskDelete() end , taskInfo is null: workflowId = {}", workflowId);
            }

        }
    }

    /**
     * Builds the default third-party record for an SSC task. It sets task id = `assignid`, id =
     * SSC task id, user = -2, audit time = now, source system "ssc", empty message, and step name
     * = the task type name or the first-level approval text.
     */
    private static ThirdCommentInfo getThirdCommentInfo(DynamicObject task) {
        ThirdCommentInfo thirdCommentInfo = WorkflowServiceHelper.createNewTrdComment();
        Long assignid = task.getLong("assignid");
        String subactivityName = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common", new Object[0]);
        subactivityName = getTaskTypeName(task, subactivityName);

        thirdCommentInfo.setTaskId(assignid);
        // A missing or zero `assignid` is only logged; the record is still built and returned with
        // that task id.
        if (assignid == null || assignid == 0L) {
            log.error("Error build instance for ThirdCommentInfo: assignid = {}, sscTaskId = {}", assignid, task.getLong("id"));
        }
        thirdCommentInfo.setId(task.getLong("id"));
        thirdCommentInfo.setUserId(-2L);
        thirdCommentInfo.setAuditTime(System.currentTimeMillis());
        thirdCommentInfo.setSourceSystem("ssc");
        thirdCommentInfo.setAuditMesssage("");
        thirdCommentInfo.setSubactivityName(subactivityName);

        // The result defaults to the localized to-be-assigned text and is replaced by the pool
        // type enum name when the task's `pooltype` maps to an enum value.
        String resultName = ResManager.loadKDString("待分配", "AuditStateEnum_0", "ssc-task-common", new Object[0]);
        try {
            String poolType = task.getString("pooltype");
            TaskPoolTypeEnum poolTypeEnum = TaskPoolTypeEnum.getTaskPoolType(poolType);
            if (poolTypeEnum != null) {
                resultName = poolTypeEnum.getName();
            }
        } catch (Exception e) {
            log.error("构建第三方审批记录-审批结果错误", e);
        }
        thirdCommentInfo.setResultName(resultName);
        return thirdCommentInfo;
    }

    /**
     * 业务数据单据任务被审批后，添加工作流-我的待办的审批记录
     *
     * @param taskId
     * @param workflowId
     * @param userId
     * @param auditOpName
     * @param auditMesssage
     */
    public static void completeWfMsg(Long taskId, Long workflowId, Long userId, String auditOpName, String auditMesssage,String subactivityName) {
        // Passes an empty attachment map, so no attachments are written and no process instance
        // lookup is made.
        completeWfMsg(taskId, workflowId, userId, auditOpName, auditMesssage, subactivityName, new HashMap(0));
    }

    /**
     * 业务数据单据任务被审批后，添加工作流-我的待办的审批记录
     *
     * @param taskId
     * @param workflowId
     * @param userId
     * @param auditOpName
     * @param auditMesssage
     */
    public static void completeWfMsg(Long taskId, Long workflowId, Long userId, String auditOpName, String auditMesssage,String subactivityName, Map<Long, ILocaleString> attMap) {
        // Delegates with the SSC link flag set to false.
        completeWfMsg(taskId, workflowId, userId, auditOpName, auditMesssage, subactivityName, attMap, false);
    }

    /**
     * 业务数据单据任务被审批后，添加工作流-我的待办的审批记录
     * @param taskId
     * @param workflowId
     * @param userId
     * @param auditOpName
     * @param auditMesssage
     * @param subactivityName
     * @param attMap
     * @param showSSCLink   是否需要展示ssc域任务链接 true：展示
     */
    public static void completeWfMsg(Long taskId, Long workflowId, Long userId, String auditOpName, String auditMesssage, String subactivityName, Map<Long, ILocaleString> attMap, boolean showSSCLink) {
        log.info("审批记录完成写工作流第三方表updateWfMsg，taskId="+taskId);
        ThirdCommentInfo thirdCommentInfo = WorkflowServiceHelper.createNewTrdComment();

        // The record's task id is the workflow task and its id is the SSC task id; that same id is
        // used below for the existence check.
        thirdCommentInfo.setTaskId(workflowId);
        thirdCommentInfo.setId(taskId);

        // Only when attachments are present is the workflow task loaded to copy its process
        // instance id onto the record. A missing workflow task leaves that id unset but keeps the
        // attachments.
        if (attMap != null && !attMap.isEmpty()) {
        	TaskInfo ti=WorkflowServiceHelper.findTaskById(workflowId);
        	if(ti!=null){
        		thirdCommentInfo.setProcessInstanceId(ti.getProcessInstanceId());
        	}
            thirdCommentInfo.setAttchments(attMap);
        }
        thirdCommentInfo.setUserId(userId);
        thirdCommentInfo.setResultName(auditOpName);
        thirdCommentInfo.setAuditTime(System.currentTimeMillis());
        thirdCommentInfo.setSourceSystem("ssc");

        // Any result other than the PASS value is written as a rejection. For example,
        // `auditOpName` equal to `AuditStateEnum.PASS.getValue()` gives Consent/approve, while any
        // other string, or null, gives Reject/reject.
        String resultNumber = "Reject";
        String decisiontype = "reject";
        if (AuditStateEnum.PASS.getValue().equals(auditOpName)) {
            resultNumber = "Consent";
            decisiontype = "approve";
        }
        thirdCommentInfo.setResultNumber(resultNumber);
        thirdCommentInfo.setDecisiontype(decisiontype);

        thirdCommentInfo.setAuditMesssage(auditMesssage);
        thirdCommentInfo.setSubactivityName(subactivityName);
        
        log.info("completeWfMsg方法同步工作流第三方审批记录接口start，taskId="+taskId);
        long start = System.currentTimeMillis();
        // Upserts by SSC task id: an existing comment row is updated, otherwise a new one is
        // added. The elapsed time of this call is logged.
        if (commentExist(taskId)) {
            WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
        } else {
            WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
        }
        
        long end = System.currentTimeMillis();
        log.info("completeWfMsg方法同步工作流第三方审批记录接口end，taskId="+taskId+",总耗时（ms）："+(end-start));
    }

    /**
     * 判断 审批记录是否存在工作流临时表
     *
     * @param taskId
     * @return
     */
    private static boolean commentExist(Long taskId) {
        // Checks the workflow third-party comment table for a row whose primary key equals the
        // given id.
        return QueryServiceHelper.exists("wf_trdhicomment", taskId);
    }

    /**
     * 发起工作流任务
     *
     * @param workflowId          工作流任务ID
     * @param userId              发起人ID
     * @param decOptionNumber     决策项编码
     * @param message             意见
     * @param itemId              下一步指定节点
     * @param rejectBackToNode    驳回时回到填报节点
     */
    public static void pushWfTask(Long workflowId, Long userId, String decOptionNumber, String message, String itemId, Boolean rejectBackToNode) {
        // Null arguments fail fast with a message-less `NullPointerException` before any value
        // checks.
        if ((workflowId == null) || (userId == null) || StringUtils.isNull(decOptionNumber)) {
            throw new NullPointerException();
        }
        StringBuilder sb = new StringBuilder();
        // A zero workflow id and an empty decision option are collected into one message, so both
        // problems are reported in a single `IllegalArgumentException`.
        if (workflowId == 0L) {
            sb.append("workflowId cannot be equal to 0. ");
        }
        if(StringUtils.isEmpty(decOptionNumber)){
            sb.append("decOptionNumber is not empty. ");
        }
        if (sb.length() > 0) {
            throw new IllegalArgumentException(sb.toString());
        }

        Map<String, Object> variableMap = new HashMap<String, Object>();
        // A target node turns the completion into a dynamic reject to that node through the
        // `nextNodeId` and `dynType` variables.
        if(itemId != null){
            variableMap.put("nextNodeId", itemId);
            variableMap.put("dynType", "dynReject");
        }
        if (rejectBackToNode != null) {
            // The flag is passed as the string "true" or "false"; a null flag adds no variable.
            variableMap.put("rejectBackToNode", String.valueOf(rejectBackToNode));
        }

        WorkflowServiceHelper.completeTask(workflowId, userId, decOptionNumber, message, variableMap);
    }

    /**
     * 生成任务后更新工作流-我的待办状态
     *
     * @param tasks
     * @param msg
     */
    @Deprecated
    public static void updateMsgCreateTask(DynamicObject[] tasks, String msg) {
        // Delegates to the batch update; the message argument is not passed on.
        batchUpdateWfPersonAndMsg(tasks);
    }


    /**
     * 任务由提单人，转派人执行
     *
     * @param tasks
     */
    @Deprecated
    public static void updatePersonAndMsgDisTask(DynamicObject[] tasks, String msg) {
        // Delegates to the batch update; the message argument is not passed on.
        batchUpdateWfPersonAndMsg(tasks);
    }
    
    
    // 工作流更新任务状态
    public static void batchUpdateWfPersonAndMsg(DynamicObject[] tasks) {
        // A null or empty array returns without touching the workflow.
        if (tasks == null || tasks.length == 0) {
            return;
        }
        Map<Long, Boolean> cachedSscHideUserMap = new HashMap<>(8);// 缓存单号头 和 是否匿名标识
        List<DynamicObject> filteredTasks = new ArrayList<>(tasks.length); // 满足校验条件 过滤单号头
        List<Long> wfTaskIds = new ArrayList<>(tasks.length);
        Set<Long> userIds = new HashSet<>(tasks.length);
        // A single pass keeps the accepted tasks and collects their workflow task ids and their
        // distinct person ids; the set removes repeated persons. The person ids are used later to
        // load user names.
        for (DynamicObject task : tasks) {
            if (TaskWorkFlowUtil.validatePass(task, ASSIGNTYPE)) {
                filteredTasks.add(task);
                wfTaskIds.add(task.getLong("assignid"));
                userIds.add(getPersonID(task));
            }
        }
        // Nothing is sent when no task passes validation.
        if (filteredTasks.size() == 0) {
            return;
        }

        // 写入工作流待办临时表中的 处理描述+结果描述
        long t1 = System.currentTimeMillis();
        // Comments are written before task info, and both steps share the same cache, so
        // `isHideUser` runs at most once per `sscid` across the whole call.
        batchUpdateWfMsg(filteredTasks, cachedSscHideUserMap);
        long t2 = System.currentTimeMillis();

        batchUpdateWfTaskInfoAndParticipant(filteredTasks, cachedSscHideUserMap
                                          , wfTaskIds, userIds);
        long t3 = System.currentTimeMillis();
        // Reports one observation per step, labelled with the batch size and carrying the step's
        // elapsed milliseconds: t2 - t1 for the comments and t3 - t2 for the task info.
        Map<String, String> trdCommentLabels = new HashMap<>(2);
        trdCommentLabels.put("batchSize", String.valueOf(filteredTasks.size()));
        ObserveReporter.record("ssc", null, "ssc_batchUpdateWFTrdComment", new Date(), trdCommentLabels, filteredTasks.size(), t2 - t1);
        Map<String, String> taskInfoLabels = new HashMap<>(2);
        taskInfoLabels.put("batchSize", String.valueOf(filteredTasks.size()));
        ObserveReporter.record("ssc", null, "ssc_batchUpdateWFTaskInfo", new Date(), taskInfoLabels, filteredTasks.size(), t3 - t2);
        log.info("TaskWorkFlowUtil.updatePersonAndMsgDisTask()#filteredTasks.size: {}, batchUpdateWfMsg: {}ms, updatePersonAndMsgWithCheck(): {}ms", filteredTasks.size(), t2 - t1, t3 - t2);
    }
    
    /**
     * 批量更新工作流待办中 taskinfo 和 participant
     *
     * @param tasks                             SSC 单号头表记录
     * @param cachedSscHideUserMap              SSC 单号头和匿名标识
     * @param wfTaskIds                         工作流唯一ID
     * @param userIds                           匿名用户人员唯一ID
     */
    public static void batchUpdateWfTaskInfoAndParticipant(List<DynamicObject> tasks
                    , Map<Long, Boolean> cachedSscHideUserMap, List<Long> wfTaskIds, Set<Long> userIds) {
        // A null cache is replaced so that hide-user lookups still work when this method is called
        // directly.
        if (cachedSscHideUserMap == null) {
            cachedSscHideUserMap = new HashMap<>(8);
        }

        // Workflow tasks are fetched in chunks of 500 ids; for example, 1200 ids give chunks of
        // 500, 500 and 200, so three queries.
        List<List<Long>> wfTaskIdBatches = Lists.partition(wfTaskIds, 500);
        List<TaskInfo> tempWfTaskList = new ArrayList<>(wfTaskIds.size());
        wfTaskIdBatches.forEach(p -> tempWfTaskList.addAll(WorkflowServiceHelper.findTaskByIds(p)));
        // `Collectors.toMap` throws on a repeated key, so the fetched workflow tasks must have
        // distinct ids.
        Map<Long, TaskInfo> wfTaskInfoMap = tempWfTaskList.stream()
                .collect(Collectors.toMap(k -> k.getId(), v -> v));

        // User names for all collected person ids are loaded once, and the same map is passed to
        // every batch update call.
        DynamicObject[] userDyos = BusinessDataServiceHelper.load("bos_user"
                                            , "id, name", new QFilter("id", "in", userIds).toArray());
        Map<Long, ILocaleString> userNameMap = Arrays.stream(userDyos)
                        .collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getLocaleString("name")));

        // Tasks are grouped by bill type id, and each group is sent in its own set of batches.
        Collection<List<DynamicObject>> taskColl = tasks.stream().
                collect(Collectors.groupingBy(p -> p.getLong("billtype.id"))).values();
        for (List<DynamicObject> taskGroup : taskColl) {
            List<TaskAndParticipantBatchUpdateParams> wfParams = new ArrayList<>(taskGroup.size());
            for (DynamicObject task : taskGroup) {
                // Tasks whose workflow task was not returned are skipped, so they get no
                // participant or state update.
                TaskInfo wfTaskInfo = wfTaskInfoMap.get(task.getLong("assignid"));
                if (wfTaskInfo == null) {
                    continue; //查询不到对应工作流任务
                }

                Long sscid = task.getLong("sscid.id");
                Boolean isHideUser = cachedSscHideUserMap.computeIfAbsent(sscid,
                        v -> ParTaskAuditMsgUpdateUtil.isHideUser(sscid));
                // Hidden SSC records get participant -2; others get the task's person id.
                Long personId = isHideUser ? -2L : getPersonID(task);
                String poolType = task.getString("pooltype");
                // The workflow handle state is set to the SSC task's pool type string as it
                // stands.
                wfTaskInfo.setHandleState(poolType);
                List<Long> personIds = new ArrayList<>(1);
                personIds.add(personId);
                wfParams.add(new TaskAndParticipantBatchUpdateParams(wfTaskInfo, personIds));
            }
            // 每批次的上限为10
            List<List<TaskAndParticipantBatchUpdateParams>> wfParamsBatches = Lists.partition(wfParams, 10);
            wfParamsBatches.forEach(p -> WorkflowServiceHelper.batchUpdateTaskInfoAndParticipant(p, userNameMap));
        }
    }


    /**
     * 构造ExceptionDTO对象
     *
     * @param task
     * @param msg
     * @param isCheckperson 是否需要校验personid，默认是校验的，但是对于删除工作流没有的任务的时候，不需要校验personid，因为会将personid传递为0L
     * @param e
     * @return
     */
    private static ExceptionDTO buildDto(DynamicObject task, String msg, boolean isCheckperson, Throwable e) {
        // Returns null when the task lacks the fields needed to build a compensation record.
        ExceptionDTO dto = null;
        // 是否合法，需要在数据库状态变更之前进行补偿（可能任务被删除等）
        if (isLegal2Compensate(task)) {
            String failureReason = null;
            // A `KDException` supplies its own stack trace message; any other throwable is
            // described by its stack frames joined by `Arrays.toString`.
            if (e instanceof KDException) {
                failureReason = ((KDException) e).getStackTraceMessage();
            } else {
                failureReason = Arrays.toString(e.getStackTrace());
            }
            String billId = task.getString("billid");
            String billTypeId = task.getString("billtype.bindbill.number");
            dto = DtoCreateFactory.getDtoInstance(billId, billTypeId, ExceptionTypeEnum.EXCEPTION_TYPE_WF_SYN_STAS.getCode());
            String taskId = task.getString("id");
            // The request parameter is built from the task id, the message and the person-check
            // flag.
            String queryParam = QueryParamUtil.getSynWfStasQryParam(taskId, msg, isCheckperson);

            dto.setFailureTime(new Date());
            dto.setFailureMsg(e.getMessage());
            dto.setFailureReason(failureReason);
            dto.setRequestParam(queryParam);
            dto.setInterfaceType(InterfaceTypeEnum.StasSyn.getValue());
            dto.setSourceSystem(SourceSystemEnum.NextGeneration.getValue());
        }
        return dto;
    }


    /**
     * 是否合法，需要在数据库状态变更之前进行补偿（可能任务被删除等）
     *
     * @param task
     * @return
     */
    private static boolean isLegal2Compensate(DynamicObject task) {
        // Accepts a task only when its entity type declares `id`, `billid` and `billtype`, and
        // when the values of `id`, `billid` and `billtype.bindbill.number` are all non-null.
        if (task == null) {
            return false;
        }
        DataEntityPropertyCollection properties = task.getDataEntityType().getProperties();
        List<String> propertyNames = new ArrayList<>();
        for (IDataEntityProperty prop : properties) {
            propertyNames.add(prop.getName());
        }

        if (!propertyNames.contains("id")) {
            return false;
        }
        if (!propertyNames.contains("billid")) {
            return false;
        }
        if (!propertyNames.contains("billtype")) {
            return false;
        }
        if (task.get("id") == null || task.get("billid") == null || task.get("billtype.bindbill.number") == null) {
            return false;
        }
        return true;
    }

    public static Long getPersonID(DynamicObject task) {
        Long person;
        // `personid` can hold either a loaded reference object or a raw id, so the id is read from
        // the right place in each case; a missing value becomes 0.
        if (task.get("personid") instanceof DynamicObject) {
            person = task.getLong("personid.id");
        } else {
            person = task.getLong("personid");
        }
        person = person == null ? 0L : person;
        return person;
    }

    /**
     * 数据校验是否通过
     *
     * @param task
     * @return
     */
    private static boolean validatePass(DynamicObject task, String type) {
        String source = task.getString("source");
        String extendNum = task.getString("billtype.externalerp.number");
        TaskWorkFlowUtil.getPersonID(task);

        // A bill type without an external ERP number is never synced to the workflow.
        if (StringUtils.isEmpty(extendNum)) {
            return false;
        }
        // A task passes only when the external ERP number is KDCC in any letter case and the
        // source is the WorkFlow or ParTask value in string form.
        if ("KDCC".equalsIgnoreCase(extendNum) &&
                (source.equals(Source.WorkFlow.getValue() + "") || source.equals(Source.ParTask.getValue() + ""))) {

            // 抽检类型任务不写工作流事物
            if (task.containsProperty("qualitysamplelibrary") && task.getLong("qualitysamplelibrary.id") > 0) { // 有抽检库任务（属于抽检类型任务）
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 获取单据的任务类型名称
     * 如果存在任务类型，则优先采用该名称， 否则使用系统默认
     *
     * @return
     */
    public static String getTaskTypeName(DynamicObject task, String deftValue) {
        // An empty default is replaced by the localized first-level approval text, so the method
        // never returns an empty default.
        if (StringUtils.isEmpty(deftValue)) {
            // 默认一级审批
            deftValue = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common", new Object[0]);
        }

        if (task == null) {
            return deftValue;
        }

        // The task type is read only when the entity type declares `tasktypeid`. A loaded object
        // supplies its name directly, a Long id loads the `task_tasktype` record to read its name,
        // and any other value keeps the default.
        if (task.getDataEntityType().getProperties().get("tasktypeid") != null) {
            Object taskTypeTmp = task.get("tasktypeid");
            if (taskTypeTmp instanceof DynamicObject) {
                // tasktypeid 为任务类型对象
                deftValue = ((DynamicObject) taskTypeTmp).getLocaleString("name").getLocaleValue();
            } else if (taskTypeTmp instanceof Long) {
                // tasktypeid 存储的是任务类型表的记录的id
                DynamicObject taskTypeDo = BusinessDataServiceHelper.loadSingle(taskTypeTmp, "task_tasktype", "id,name");
                deftValue = taskTypeDo.getLocaleString("name").getLocaleValue();
            }
        }
        return deftValue;
    }


    /**
     * 更新工作流-我的待办中与SSC任务关联的状态
     *
     * @param taskHisDo    SSC 任务处理节点的记录
     * @param resultName   审批结果
     * @param auditMessage 审批结果
     * @param userId       用户ID
     * @param handleState  处理结果
     */
    public static void updateWfSscNodeInfoByTaskHis(DynamicObject taskHisDo, String resultName, String auditMessage, long userId, String handleState) {
        // The comment record built here is keyed by the history node's `sourcetaskid`, not by the
        // SSC task id.
        ThirdCommentInfo thirdCommentInfo = getThirdCommentInfoByTaskHis(taskHisDo);
        // 审批备注 resultName 审批结果
        thirdCommentInfo.setResultName(resultName);
        // 审批备注 审批意见
        thirdCommentInfo.setAuditMesssage(auditMessage);
        // 用户ID，针对隐藏身份SSC任务和userId来源于系统userId情况，工作流记录设置虚拟用户
        if (userId == 0L || ParTaskAuditMsgUpdateUtil.isHideUser(taskHisDo.getLong("sscid.id"))) {
            userId = -2L;
        }
        thirdCommentInfo.setUserId(userId);
        // 判断工作流任务记录是否修改还是新增
        if (commentExist(taskHisDo.getLong("sourcetaskid"))) {
            WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
        } else {
            WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
        }
        // 工作流更新任务状态
        if (StringUtils.isNotEmpty(handleState)) {
            IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
            Long workflowId = Long.valueOf(taskHisDo.getString("assignid"));
            TaskInfo taskInfo = iWorkflowService.findTaskById(workflowId);
            if (taskInfo != null) {
                taskInfo.setHandleState(handleState);
                List<Long> userList = new ArrayList();
                userList.add(Long.valueOf(userId));
                iWorkflowService.updateTaskInfoAndParticipant(taskInfo, userList);
            } else {
                // A missing workflow task is only logged; the comment write above has already
                // happened.
                log.info("updateWfSscNodeInfoByTaskHis() end , taskInfo is null: workflowId = {}", workflowId);
            }

        }
    }

    /**
     * 从SSC 任务处理节点记录中获取 第三方审批记录结构
     *
     * @param taskHisDo
     * @return
     */
    private static ThirdCommentInfo getThirdCommentInfoByTaskHis(DynamicObject taskHisDo) {
        // Mirrors `getThirdCommentInfo` with two differences: the record id comes from
        // `sourcetaskid`, and the pool type lookup has no try/catch, so an exception there reaches
        // the caller.
        ThirdCommentInfo thirdCommentInfo = WorkflowServiceHelper.createNewTrdComment();
        // 系统任务ID（ SSC 与 工作流的 桥梁）
        Long assignid = taskHisDo.getLong("assignid");
        // 环节名称（默认 一级审批）
        String subactivityName = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common", new Object[0]);
        subactivityName = getTaskTypeName(taskHisDo, subactivityName); // 任务类型名称
        // 工作流任务Id
        thirdCommentInfo.setTaskId(assignid);
        // 工作流主键id （对应 ssc 任务处理节点的 sourcetaskid的id）
        thirdCommentInfo.setId(taskHisDo.getLong("sourcetaskid"));

        // userid 默认设置为-2
        thirdCommentInfo.setUserId(-2L);
        thirdCommentInfo.setAuditTime(System.currentTimeMillis());
        thirdCommentInfo.setSourceSystem("ssc");
        // 审批记录，设为空字符串
        thirdCommentInfo.setAuditMesssage("");
        // 环节名称
        thirdCommentInfo.setSubactivityName(subactivityName);

        // The result defaults to the localized to-be-assigned text unless `pooltype` maps to a
        // pool type enum value.
        String resultName = ResManager.loadKDString("待分配", "AuditStateEnum_0", "ssc-task-common", new Object[0]);

        String poolType = taskHisDo.getString("pooltype");
        TaskPoolTypeEnum poolTypeEnum = TaskPoolTypeEnum.getTaskPoolType(poolType);
        if (poolTypeEnum != null) {
            // 审批结果
            resultName = poolTypeEnum.getName();
        }

        thirdCommentInfo.setResultName(resultName);
        return thirdCommentInfo;
    }
}
