/*
 * Supplies the pre-distribution extension call with the resolved centre and the context's task
 * ids.
 */
package kd.ssc.eventSend.event;

import java.util.HashMap;
import java.util.Map;

import kd.ssc.eventSend.core.SscEventContext;

/**
 * 预分配事件：hands a centre's new tasks to its extension service before distribution.
 */
public class PreDistributeEvent extends AbstractBizExtServiceEvent {

    @Override
    protected Map<String, Object> buildParamMap(SscEventContext context, Long sscId) {
        Map<String, Object> paramMap = new HashMap<>(4);
        // This is the resolved centre, taken from the first task when the context gave none, so it
        // is never null here.
        paramMap.put("sscId", sscId);
        paramMap.put("taskIds", context.getTaskIdList());
        return paramMap;
    }
}
