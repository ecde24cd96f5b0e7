/*
 * Holds one shared-service event: its type, the shared-service type, the JSON of the parameters
 * sent, and retry settings. The constructor fills in a generated id, the current time and a
 * default maximum of three sends. The event classes read the type's case number and write the
 * detail JSON before dispatching.
 */
package kd.ssc.eventSend.entity;

import java.util.Date;

import kd.ssc.task.util.UUIDUtil;

/**
 * 共享类型事件
 */
public class SscEventDo {
	
	/**共享事件ID*/
	private String eventId;
	
	/**事件类型*/
	private EventTypeEnum eventType;
	
	/**共享类型*/
	private String sscType;
	
	/*** 入参明细 */
	private String eventDetailJson;
	
	/**首次发送时间*/
	private Date firstTime;
	
	/**最大发送次数*/
	private int maxCount;
	
	/**
	 * sscType and eventDetailJson stay null until their setters are called.
	 */
	public SscEventDo(EventTypeEnum eventType) {
		super();
		this.eventId = UUIDUtil.generateUuid();
		this.eventType = eventType;
		this.maxCount = 3;
		this.firstTime = new Date();
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}


	public EventTypeEnum getEventType() {
		return eventType;
	}

	public void setEventType(EventTypeEnum eventType) {
		this.eventType = eventType;
	}

	public String getSscType() {
		return sscType;
	}

	public void setSscType(String sscType) {
		this.sscType = sscType;
	}

	public Date getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(Date firstTime) {
		this.firstTime = firstTime;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getEventDetailJson() {
		return eventDetailJson;
	}

	public void setEventDetailJson(String eventDetailJson) {
		this.eventDetailJson = eventDetailJson;
	}
	
	
}
