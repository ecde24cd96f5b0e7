// Stand-in for the ERP platform's workflow task: not the platform itself.
package kd.bos.workflow.engine.task;

/** An open workflow task, read from its {@code wf_task} row. */
public class TaskInfo {
    private final Long id;
    private final Long processInstanceId;
    private String handleState;

    public TaskInfo(Long id, Long processInstanceId, String handleState) {
        this.id = id;
        this.processInstanceId = processInstanceId;
        this.handleState = handleState;
    }

    public Long getId() {
        return id;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public String getHandleState() {
        return handleState;
    }

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }
}
