/*
 * Enumerates business domains, each mapped to the lowercase string code that getValue returns.
 */
package kd.ssc.eventSend.entity;

/**
 * 域枚举
 */
public enum DoMainEnum {

	/** 财务域 */
	FI("fi"),
	
	/** 人力域 */
	HR("hr"),
	
	/** 人力共享域 */
	HRPRO("hrpro");

	private String value;
	
	private DoMainEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
}
