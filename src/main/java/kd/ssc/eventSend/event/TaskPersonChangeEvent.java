/*
 * Supplies the person-change extension call with the task ids, their entity number and the kind of
 * change.
 */
package kd.ssc.eventSend.event;

import java.util.HashMap;
import java.util.Map;

import kd.ssc.eventSend.core.SscEventContext;

/**
 * 人员变动事件：tells the extension service which tasks changed person, and how.
 */
public class TaskPersonChangeEvent extends AbstractBizExtServiceEvent {

    @Override
    protected Map<String, Object> buildParamMap(SscEventContext context, Long sscId) {
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("taskIds", context.getTaskIdList());
        paramMap.put("taskEntityNumber", context.getTaskEntityNumber());
        // The kind is sent as its code, e.g. ASSIGN as "6"; an unset kind still sends the key,
        // with a null value.
        paramMap.put("personChangeType", context.getPersonChangeType() == null ? null : context.getPersonChangeType().getValue());
        return paramMap;
    }
}
