/*
 * Carries one compensation record for a failed step. The bill id, bill type number and exception
 * type are fixed by the constructor and have no setters. Failure time, message, reason, request,
 * interface type and source system start null and are set afterwards. DtoCreateFactory is the
 * shown way to build one, and QueryParamUtil's JSON string is the kind of text requestParam holds.
 */
package kd.ssc.exception.dto;

import java.util.Date;

/**
 * 异常补偿记录：what failed, for which bill, and the request to repeat.
 */
public class ExceptionDTO {
    private String billId;
    private String billTypeNumber;
    private String exceptionType;
    /**
     * The Date is stored as given, not copied, so a caller that changes it later also changes this
     * record.
     */
    private Date failureTime;
    private String failureMsg;
    private String failureReason;
    private String requestParam;
    private String interfaceType;
    private String sourceSystem;

    public ExceptionDTO(String billId, String billTypeNumber, String exceptionType) {
        this.billId = billId;
        this.billTypeNumber = billTypeNumber;
        this.exceptionType = exceptionType;
    }

    public String getBillId() {
        return billId;
    }

    public String getBillTypeNumber() {
        return billTypeNumber;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }

    public String getFailureMsg() {
        return failureMsg;
    }

    public void setFailureMsg(String failureMsg) {
        this.failureMsg = failureMsg;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }
}
