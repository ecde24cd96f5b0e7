/*
 * Carries everything one event send needs: the event descriptor built from the event type, the
 * sender object that performs the work, and the task, service center, user and parameter fields
 * that a caller fills in through setters before calling sendEvent. sendEvent passes the whole
 * context to the sender, so which fields must be set depends on the event type, and fields left
 * unset stay null or false. Failures inside the sender do not propagate: any Throwable is logged
 * and turned into a failure result with code SSC_1004. The single task id and task object fields
 * are deprecated in favour of their list forms.
 */
package kd.ssc.eventSend.core;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.eventSend.entity.ControlScenarioEnum;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.entity.EventTypeEnum;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.event.SscSendEvent;
import kd.ssc.eventSend.event.TaskPersonChangeEvent;
import kd.ssc.eventSend.util.SscEventResultHelper;

/**
 * @description : 共享服务中心统一事件上下文
 *
 */
public class SscEventContext {

    private static final Log logger = LogFactory.getLog(TaskPersonChangeEvent.class);

    /**
     * 事件发送对象
     */
    private SscSendEvent sscSendEvent;

    /**
     * 事件对象
     */
    private SscEventDo sscEventDo;

    /**
     * 任务id
     */
    @Deprecated
    private Long taskId;

    /**
     * 任务对象
     */
    @Deprecated
    private DynamicObject taskInfoDo;

    /**
     * 任务id
     */
    private List<Long> taskIdList;

    /**
     * 任务对象
     */
    private List<DynamicObject> taskInfoDoList;

    /**
     * ssc 信息
     */
    private List<Long> sscIdList;

    /**
     * task实体编码 task_task 和 task_distribute_plantask
     */
    private String taskEntityNumber;

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 是否全量同步
     */
    private boolean isFullSync;

    /**
     * 数据同步类型 数据新增 DATA_NEW 数据修改 DATA_MODIFY  数据删除 DATA_DELETE
     */
    private DataChangeTypeEnum dataChangeType;

    /**
     * ssc信息
     */
    private Long sscId;

    /**
     * 参数对象
     */
    private Map<String, Object> paramMap;

    /**
     * 人员变更变更类型信息
     */
    private PersonChangeTypeEnum personChangeType;

    /**
     * 控制口径enum
     */
    private ControlScenarioEnum controlScenario;

    /**
     * A fresh descriptor is built for the given type. A null sender is not checked here; sendEvent
     * would then catch the resulting NullPointerException and return the SSC_1004 failure result.
     */
    public SscEventContext(EventTypeEnum eventType, SscSendEvent sscSendEvent) {
        SscEventDo sscEventDo = new SscEventDo(eventType);
        this.sscEventDo = sscEventDo;
        this.sscSendEvent = sscSendEvent;
    }

    /**
     * Same as the two-argument constructor, but it also records the deprecated single task id,
     * which is the id that sendEvent writes to its log lines.
     */
    public SscEventContext(EventTypeEnum eventType, SscSendEvent sscSendEvent, Long taskId) {
        SscEventDo sscEventDo = new SscEventDo(eventType);
        this.sscEventDo = sscEventDo;
        this.sscSendEvent = sscSendEvent;
        this.taskId = taskId;
    }

    /**
     * 发送事件，发送失败时返回失败结果
     */
    public Map<String, Object> sendEvent() {
        // Catching Throwable rather than Exception means errors raised in the sender also come
        // back as a result map, so callers get either the sender's own map or the failure map
        // instead of an exception.
        try {
            // The descriptor is serialized both before and after the send, so the two log entries
            // can be compared if the sender alters it.
            logger.info("SscEventContext.sendEvent() start , taskId = {}, sscEventDo = {}", taskId , JSONObject.toJSONString(sscEventDo));
            Map<String, Object> resultMap = sscSendEvent.event(this);
            logger.info("SscEventContext.sendEvent() end , taskId = {}, sscEventDo = {}", taskId, JSONObject.toJSONString(sscEventDo));
            return resultMap;
        } catch (Throwable e) {
            logger.error("SscEventContext.sendEvent() retry failed at this point ：", e);
            logger.error("SscEventContext.sendEvent() end , taskId = {}, sscEventDo = {}", taskId, JSONObject.toJSONString(sscEventDo));
            // e.getMessage() can be null for exceptions that have no message, and it is passed
            // through as it is.
            return SscEventResultHelper.getFailureResult("SSC_1004", e.getMessage());
        }
    }

    public SscSendEvent getSscSendEvent() {
        return sscSendEvent;
    }

    public void setSscSendEvent(SscSendEvent sscSendEvent) {
        this.sscSendEvent = sscSendEvent;
    }

    public SscEventDo getSscEventDo() {
        return sscEventDo;
    }

    public void setSscEventDo(SscEventDo sscEventDo) {
        this.sscEventDo = sscEventDo;
    }

    @Deprecated
    public Long getTaskId() {
        return taskId;
    }

    @Deprecated
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTaskEntityNumber() {
        return taskEntityNumber;
    }

    public void setTaskEntityNumber(String taskEntityNumber) {
        this.taskEntityNumber = taskEntityNumber;
    }

    /**
     * Defaults to false when it is never set; the distributor also sets it to false explicitly for
     * task sync and pre-distribution.
     */
    public boolean isFullSync() {
        return isFullSync;
    }

    public void setFullSync(boolean fullSync) {
        isFullSync = fullSync;
    }

    public DataChangeTypeEnum getDataChangeType() {
        return dataChangeType;
    }

    public void setDataChangeType(DataChangeTypeEnum dataChangeType) {
        this.dataChangeType = dataChangeType;
    }

    /**
     * For person-change events sent through the single-task-id overload this is 0 rather than
     * null, and through the task-object overload it is never set, so it stays null.
     */
    public Long getSscId() {
        return sscId;
    }

    public void setSscId(Long sscId) {
        this.sscId = sscId;
    }

    /**
     * The list reference is stored as given, not copied, so the sender sees the caller's list; the
     * distributor's person-change paths pass immutable singleton lists.
     */
    public List<Long> getTaskIdList() {
        return taskIdList;
    }

    public void setTaskIdList(List<Long> taskIdList) {
        this.taskIdList = taskIdList;
    }

    /**
     * Filled by cancelPendVerify with the caller's map, which is passed through unchanged.
     */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public PersonChangeTypeEnum getPersonChangeType() {
        return personChangeType;
    }

    public void setPersonChangeType(PersonChangeTypeEnum personChangeType) {
        this.personChangeType = personChangeType;
    }

    @Deprecated
    public DynamicObject getTaskInfoDo() {
        return taskInfoDo;
    }

    @Deprecated
    public void setTaskInfoDo(DynamicObject taskInfoDo) {
        this.taskInfoDo = taskInfoDo;
    }


    /**
     * The task-object person-change overload in the distributor fills this with a one-element list
     * that holds the caller's object.
     */
    public List<DynamicObject> getTaskInfoDoList() {
        return taskInfoDoList;
    }

    public void setTaskInfoDoList(List<DynamicObject> taskInfoDoList) {
        this.taskInfoDoList = taskInfoDoList;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * During the group isolation check this is replaced before each send with the ids of one SSC
     * type group.
     */
    public List<Long> getSscIdList() {
        return sscIdList;
    }

    public void setSscIdList(List<Long> sscIdList) {
        this.sscIdList = sscIdList;
    }

    /**
     * Set before each send in the group isolation check; its getValue() is written to the error
     * log when a group fails.
     */
    public ControlScenarioEnum getControlScenario() {
        return controlScenario;
    }

    public void setControlScenario(ControlScenarioEnum controlScenario) {
        this.controlScenario = controlScenario;
    }
}
