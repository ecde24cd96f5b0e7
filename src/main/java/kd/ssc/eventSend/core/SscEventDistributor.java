/*
 * Static entry points through which service center code raises events. Each method checks its
 * inputs, re-registers the senders through SscSendEventFactory.init(), looks up the sender for one
 * event type, fills an SscEventContext with the fields that type uses, and calls sendEvent. Task
 * sync, person change and pre-distribution drop the result. cancelPendVerify returns the result
 * map as it is, while queryDomain and checkGroupIsolation read the map's "success" string and
 * "data" map and turn them into a plain value. Inputs that fail the checks are logged or quietly
 * ignored rather than thrown.
 */
package kd.ssc.eventSend.core;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.ssc.enums.SSCTypeEnum;
import kd.ssc.eventSend.entity.ControlScenarioEnum;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.entity.DoMainEnum;
import kd.ssc.eventSend.entity.EventTypeEnum;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;
import kd.ssc.eventSend.event.SscSendEvent;
import kd.ssc.eventSend.util.DutyManageDataHelper;

/**
 * @description : 共享服务中心事件调用统一入口
 *
 */
public class SscEventDistributor {

    private static final Log logger = LogFactory.getLog(SscEventDistributor.class);

    /**
     * Wraps the single id in a mutable list and delegates; a null taskId becomes a one-element
     * list that holds null, which passes the emptiness check below.
     */
    public static void taskSyncData(String taskEntityNumber, DataChangeTypeEnum dataChangeType, Long sscId, Long taskId) {
        List<Long> taskIdList = new ArrayList<>();
        taskIdList.add(taskId);
        taskSyncData(taskEntityNumber, dataChangeType, sscId, taskIdList);
    }

    /**
     * 同步共享服务中心的任务变更数据
     */
    public static void taskSyncData(String taskEntityNumber, DataChangeTypeEnum dataChangeType, Long sscId, List<Long> taskIdList) {
        // A missing entity number, service center id or task list ends the call after an error
        // log, so no event is sent and the caller gets no signal; a sscId of 0 passes this check.
        if (StringUtils.isEmpty(taskEntityNumber) || (sscId == null) || CollectionUtils.isEmpty(taskIdList)) {
            logger.error("taskEntityNumber = {}, sscId = {}, taskIdList = {}", taskEntityNumber, sscId, JSONObject.toJSONString(taskIdList));
            return;
        }

        // 初始化所有事件
        EventTypeEnum eventType = EventTypeEnum.TASK_SYN;
        // init() runs before every lookup and overwrites each map entry with a new sender
        // instance, so the lookup below finds a registered sender even on the first call.
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(eventType);
        SscEventContext sscEventContext = new SscEventContext(eventType, sscSendEvent);
        sscEventContext.setTaskEntityNumber(taskEntityNumber);
        sscEventContext.setFullSync(false);
        sscEventContext.setDataChangeType(dataChangeType);
        sscEventContext.setTaskIdList(taskIdList);
        sscEventContext.setSscId(sscId);
        // The result map is discarded, so a failed sync shows up only in the log.
        sscEventContext.sendEvent();
    }

    /**
     * 撤销暂存待核对的任务
     */
    public static Map<String, Object> cancelPendVerify(Long taskId, Map<String, Object> paramMap) {
        // There is no input check here. The task id goes into the deprecated single-id field
        // through the three-argument constructor, and the caller receives either the sender's map
        // or the SSC_1004 failure map.
        EventTypeEnum eventType = EventTypeEnum.CANCEL_PEND_VERIFY;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(eventType);
        SscEventContext sscEventContext = new SscEventContext(eventType, sscSendEvent, taskId);
        sscEventContext.setParamMap(paramMap);
        return sscEventContext.sendEvent();
    }

    public static void personChangeNotify(Long taskId, PersonChangeTypeEnum personChangeType) {
        // Sends 0L as the service center id instead of null; a null taskId becomes a singleton
        // list holding null, which passes the emptiness check.
        personChangeNotify(0L, Collections.singletonList(taskId), personChangeType);
    }

    /**
     * 任务人员变更接口，通知ssc
     */
    public static void personChangeNotify(Long sscId, List<Long> taskIds, PersonChangeTypeEnum personChangeType) {
        // Unlike taskSyncData and preDistribute, sscId is not checked here, so a null or 0 id is
        // forwarded to the sender.
        if (CollectionUtils.isEmpty(taskIds)) {
            return;
        }
        EventTypeEnum eventType = EventTypeEnum.PERSON_CHANGE;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(eventType);
        SscEventContext sscEventContext = new SscEventContext(eventType, sscSendEvent);
        sscEventContext.setSscId(sscId);
        sscEventContext.setTaskIdList(taskIds);
        // Person-change events always name the task_task entity, whichever overload is used.
        sscEventContext.setTaskEntityNumber("task_task");
        sscEventContext.setPersonChangeType(personChangeType);
        sscEventContext.sendEvent();
    }

    /**
     * 任务人员变更接口，通知ssc
     * 只传递任务对象，不带sscId的调用
     */
    public static void personChangeNotify(DynamicObject taskInfoDo, PersonChangeTypeEnum personChangeType) {
        // The sender is looked up before the null check, so init() still runs when taskInfoDo is
        // null even though nothing is sent.
        EventTypeEnum eventType = EventTypeEnum.PERSON_CHANGE;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(eventType);
        if (taskInfoDo != null) {
            // The id comes from the task object's "id" property and fills both the deprecated
            // single id and a one-element list; no sscId is set on this path.
            Long taskId = taskInfoDo.getLong("id");
            SscEventContext sscEventContext = new SscEventContext(
                    eventType, sscSendEvent, taskId);
            sscEventContext.setTaskIdList(Collections.singletonList(taskId));
            sscEventContext.setTaskEntityNumber("task_task");
            sscEventContext.setTaskInfoDoList(Collections.singletonList(taskInfoDo));
            sscEventContext.setPersonChangeType(personChangeType);
            sscEventContext.sendEvent();
        }


    }

    /**
     * 预分配接口调用
     */
    public static void preDistribute(Long sscId, List<Long> taskIds) {
        // Both null and 0 count as a missing service center here, which is stricter than
        // taskSyncData, where only null is rejected.
        if (sscId == null || sscId.equals(0L)) {
            logger.error("Predistribute input ssc is null. sscId: " + sscId);
            return;
        }
        if (CollectionUtils.isEmpty(taskIds)) {
            logger.error("Predistribute input taskIds is empty. taskIds: " + taskIds);
            return;
        }

        EventTypeEnum eventType = EventTypeEnum.PRE_DISTRIBUTE;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(eventType);
        SscEventContext sscEventContext = new SscEventContext(eventType, sscSendEvent);
        sscEventContext.setSscId(sscId);
        sscEventContext.setFullSync(false);
        sscEventContext.setTaskIdList(taskIds);
        sscEventContext.sendEvent();
    }

    /**
     * 获取SSC所属领域
     */
    public static String queryDomain(Long sscId) {
        // The default domain comes from the local SSC type: the HR type maps to the HR domain, and
        // any other value, including null, maps to FI. This default is returned when the event
        // fails or gives no usable domain.
        String doMain = "";
        String sscType = DutyManageDataHelper.getSSCType(sscId);
        if (SSCTypeEnum.HR.getValue().equals(sscType)) {
            doMain = DoMainEnum.HR.getValue();
        } else {
            doMain = DoMainEnum.FI.getValue();
        }
        EventTypeEnum eventType = EventTypeEnum.QUERY_DOMAIN;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(eventType);
        SscEventContext sscEventContext = new SscEventContext(eventType, sscSendEvent);
        sscEventContext.setSscId(sscId);
        // Success is compared as the string "true", and data must hold a non-empty "domain" string
        // to replace the default; a failure map, an empty data map or a blank domain all leave the
        // HR or FI default in place.
        try {
            Map<String, Object> resultMap = sscEventContext.sendEvent();
            String success = (String) resultMap.get("success");
            Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
            if ("true".equals(success) && !CollectionUtils.isEmpty(data)) {
                String returnDoMain = (String) data.get("domain");
                if (StringUtils.isNotEmpty(returnDoMain)) {
                    doMain = returnDoMain;
                }
            }
        } catch (Exception e) {
            // Any exception while reading the result is logged and the computed default is
            // returned.
            logger.error("SscEventDistributor.queryDomain() error, sscId = {}", sscId, e);
        }
        return doMain;
    }


    /**
     * 根据用户ID和ssc list 检查当前用户是否跳过用户组隔离.
     *
     * @param userId     用户ID
     * @param sscIdList  SSC ID list
     * @param controlScenario 控制口径枚举
     * @return sscId 与是否跳过用户组隔离的对应关系
     */
    public static Map<Long, Boolean> checkGroupIsolation(Long userId, List<Long> sscIdList, ControlScenarioEnum controlScenario) {
        // The result starts empty, and an empty or null sscIdList returns it at once without
        // looking up any SSC types.
        Map<Long, Boolean> skipIsolationMap = new HashMap<>(8);
        if (CollectionUtils.isEmpty(sscIdList)){
            return skipIsolationMap;
        }
        Map<Long, String> sscTypeMap = DutyManageDataHelper.getSSCTypeByBatch(sscIdList);
        // Groups ids by SSC type so that one event is sent per type; for example {101:"A",
        // 102:"A", 103:"B"} becomes {"A":[101,102], "B":[103]} and leads to two sends.
        Map<String, List<Long>> sscTypeGroupMap = sscTypeMap.entrySet().stream()
                .collect(
                        Collectors.groupingBy(e -> e.getValue(), // 按SSC类型分组
                                Collectors.mapping(Map.Entry::getKey, Collectors.toList())
                        )
                );
        if (sscTypeGroupMap == null ){
            return skipIsolationMap;
        }

        // 初始化所有事件
        EventTypeEnum eventType = EventTypeEnum.CHECK_GROUP_ISOLATION;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(eventType);
        // One context is shared by all groups, and each iteration overwrites the descriptor's SSC
        // type and the user, id list and scenario fields before it sends.
        SscEventContext sscEventContext = new SscEventContext(eventType, sscSendEvent);

        sscTypeGroupMap.forEach((type, sscList) -> {
            sscEventContext.getSscEventDo().setSscType(type);
            sscEventContext.setUserId(userId);
            sscEventContext.setSscIdList(sscList);
            sscEventContext.setControlScenario(controlScenario);

            try {
                Map<String, Object> resultMap = sscEventContext.sendEvent();
                String success = (String) resultMap.get("success");
                Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
                // Each data key is an SSC id string whose value is a map. Only entries that
                // contain isSkipUserGroupIsolation are recorded, so ids the sender leaves out are
                // absent from the result rather than false.
                if ("true".equals(success) && !CollectionUtils.isEmpty(data)) {
                    Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        // data: {"<sscId>":{"isSkipUserGroupIsolation":true}}
                        String sscId = entry.getKey();

                        if (StringUtils.isNotEmpty(sscId)) {
                            Map<String, Object> sscIsolationMap = (Map<String, Object>)entry.getValue();
                            if (sscIsolationMap != null && sscIsolationMap.containsKey("isSkipUserGroupIsolation")){
                                // The key is parsed with Long.parseLong. A non-numeric key throws,
                                // and the catch below then skips the remaining entries of that
                                // group while the ones already recorded stay.
                                skipIsolationMap.put(Long.parseLong(sscId), (Boolean)sscIsolationMap.get("isSkipUserGroupIsolation"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in one type group is logged and the loop moves on to the next group,
                // so the returned map can hold answers for some groups only.
                logger.error("SscEventDistributor.queryDomain() error, sscType = {}, sscIdList = {}, controlScenarioEnum = {}",
                        type, JSONObject.toJSONString(sscList), controlScenario.getValue(), e);
            }
        });
        return skipIsolationMap;
    }

}
