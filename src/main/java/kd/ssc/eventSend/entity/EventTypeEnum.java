/*
 * Enumerates shared-service event types, each pairing a short type code with a three-digit case
 * number.
 */
package kd.ssc.eventSend.entity;

/**
 * 事件类型枚举
 */
public enum EventTypeEnum {

	/** 任务同步 */
	TASK_SYN("1","001"),

	/** 撤销待审核*/
	CANCEL_PEND_VERIFY("2","002"),
	
	/** 人员变动 */
	PERSON_CHANGE("3","003"),

	/** 任务流转 */
	TASK_CIRCULATION("4","004"),
	
	/** 预分配*/
	PRE_DISTRIBUTE("5","005"),
	
	/**查询域*/
	QUERY_DOMAIN("6","006"),
	
	/**用户组校验*/
	CHECK_GROUP_ISOLATION("7","007");

	private final String type;
	/**
	 * Matched against bizextcase.number when the event classes look up which extension service to
	 * call.
	 */
	private final String caseNumber;

	EventTypeEnum(String type, String caseNumber) {
		this.type = type;
		this.caseNumber = caseNumber;
	}

	public String getType() {
    	return type;
    }
	
	public String getCaseNumber() {
    	return caseNumber;
    }
}
