/*
 * Supplies the task-sync extension call with the changed tasks, their entity, the kind of change,
 * the resolved centre and a full-sync flag.
 */
package kd.ssc.eventSend.event;

import java.util.HashMap;
import java.util.Map;

import kd.ssc.eventSend.core.SscEventContext;

/**
 * 任务同步事件：sends the changed tasks of a centre to its extension service.
 */
public class TaskSyncDataEvent extends AbstractBizExtServiceEvent {

    @Override
    protected Map<String, Object> buildParamMap(SscEventContext context, Long sscId) {
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("taskEntityNumber", context.getTaskEntityNumber());
        // The kind is sent as its code, e.g. INSERT as "DATA_NEW", or as null when unset, with the
        // key kept.
        paramMap.put("dataChangeType", context.getDataChangeType() == null ? null : context.getDataChangeType().getValue());
        paramMap.put("taskIds", context.getTaskIdList());
        paramMap.put("sscId", sscId);
        // Capacity 8 holds these five keys without a resize.
        paramMap.put("isFullSync", context.isFullSync());
        return paramMap;
    }
}
