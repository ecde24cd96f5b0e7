package kd.ssc.eventSend.event;

import java.util.Map;

import kd.ssc.eventSend.core.SscEventContext;

/**
 * 事件发送对象
 */
public interface SscSendEvent {

    /**
     * Sends the event and returns the result map: "success" ("true"/"false") and "data".
     */
    Map<String, Object> event(SscEventContext context);
}
