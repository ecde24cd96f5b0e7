/*
 * Enumerates the control-check scenarios, each carrying a numeric string code that getValue
 * returns and the group isolation check sends as controlScenario.
 */
package kd.ssc.eventSend.entity;

/**
 * 限制校验枚举-场景
 */
public enum ControlScenarioEnum {

	/** 任务管理场景 */
	TASK_ADMINISTRATE("1"),

	/** 质检流程任务 */
	TASK_QUALITY("2"),
	
	TASK_USER_WORKLOAD("3"),
	
	TASK_MANAGE_INDEX("4"),
	
	TASK_WORK_CALENDAR("5"),
	
	TASK_USERGROUP("6");

	private String value;
	
	private ControlScenarioEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
}
