// Stand-in for the ERP platform's third-party approval record: not the platform itself.
package kd.bos.workflow.engine.task;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * An approval record that another system (here the SSC) writes into the workflow's to-do history,
 * kept as a {@code wf_trdhicomment} row under the id the caller sets. A field left null is not
 * written by an update. The misspelt setter names are the ones callers use.
 */
public class ThirdCommentInfo {
    private Long id;
    private Long taskId;
    private Long processInstanceId;
    private Long userId;
    private Long auditTime;
    private String auditMessage;
    private String sourceSystem;
    private String subactivityName;
    private String resultName;
    private String resultNumber;
    private String decisiontype;
    private Map<Long, ILocaleString> attachments;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    /** Milliseconds since the epoch. */
    public void setAuditTime(long auditTime) {
        this.auditTime = auditTime;
    }

    public String getAuditMesssage() {
        return auditMessage;
    }

    public void setAuditMesssage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

    public String getSubactivityName() {
        return subactivityName;
    }

    public void setSubactivityName(String subactivityName) {
        this.subactivityName = subactivityName;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public String getResultNumber() {
        return resultNumber;
    }

    public void setResultNumber(String resultNumber) {
        this.resultNumber = resultNumber;
    }

    public String getDecisiontype() {
        return decisiontype;
    }

    public void setDecisiontype(String decisiontype) {
        this.decisiontype = decisiontype;
    }

    /** Attachment id to attachment name. */
    public Map<Long, ILocaleString> getAttchments() {
        return attachments;
    }

    public void setAttchments(Map<Long, ILocaleString> attachments) {
        this.attachments = attachments;
    }
}
