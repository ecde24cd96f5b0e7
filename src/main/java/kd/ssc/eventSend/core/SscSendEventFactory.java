/*
 * Keeps a static registry from event type string to the sender object that handles it. init()
 * fills the registry with one new sender per supported event type, replacing any earlier
 * instances, and getSscSendEvent reads it; the distributor calls init() before every lookup. The
 * map is a ConcurrentHashMap, so registration and lookup from different threads can overlap.
 */
package kd.ssc.eventSend.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ssc.eventSend.entity.EventTypeEnum;
import kd.ssc.eventSend.event.CheckGroupIsolationEvent;
import kd.ssc.eventSend.event.PreDistributeEvent;
import kd.ssc.eventSend.event.QueryDomainEvent;
import kd.ssc.eventSend.event.SscSendEvent;
import kd.ssc.eventSend.event.TaskCancelPendVerifyEvent;
import kd.ssc.eventSend.event.TaskPersonChangeEvent;
import kd.ssc.eventSend.event.TaskSyncDataEvent;

/**
 * @description : 事件发送对象工厂类，初始化事件类型与事件发送对象
 *
 */
public class SscSendEventFactory {

    /**
     * 事件类型与事件发送对象的映射
     */
    private static Map<String, SscSendEvent> eventMap = new ConcurrentHashMap<>();

    /**
     * Each call replaces all six entries with fresh instances, so a sender obtained before the
     * call is no longer the stored one.
     */
    public static void init(){
        eventMap.put(EventTypeEnum.TASK_SYN.getType(), new TaskSyncDataEvent());
        eventMap.put(EventTypeEnum.CANCEL_PEND_VERIFY.getType(), new TaskCancelPendVerifyEvent());
        eventMap.put(EventTypeEnum.PERSON_CHANGE.getType(), new TaskPersonChangeEvent());
        eventMap.put(EventTypeEnum.PRE_DISTRIBUTE.getType(), new PreDistributeEvent());
        eventMap.put(EventTypeEnum.QUERY_DOMAIN.getType(), new QueryDomainEvent());
        eventMap.put(EventTypeEnum.CHECK_GROUP_ISOLATION.getType(), new CheckGroupIsolationEvent());
    }

    /**
     * 根据事件类型获取事件发送对象
     */
    public static SscSendEvent getSscSendEvent(EventTypeEnum eventType)
    {
        // Returns null for an event type that has no registered sender, which includes any lookup
        // made before init() has run.
        return eventMap.get(eventType.getType());
    }

}
