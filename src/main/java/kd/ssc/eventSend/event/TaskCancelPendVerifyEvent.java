/*
 * Supplies the cancel-pending-review extension call with one task and the caller's own parameters.
 */
package kd.ssc.eventSend.event;

import java.util.HashMap;
import java.util.Map;

import kd.ssc.eventSend.core.SscEventContext;

/**
 * 撤销待审核事件：sends the task and the caller's parameters to the extension service of the
 * task's centre.
 */
public class TaskCancelPendVerifyEvent extends AbstractBizExtServiceEvent {

    @Override
    protected Map<String, Object> buildParamMap(SscEventContext context, Long sscId) {
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("taskId", context.getTaskId());
        // The caller's map is nested whole under "params" rather than merged into the top level,
        // and no sscId key is sent.
        paramMap.put("params", context.getParamMap());
        return paramMap;
    }
}
