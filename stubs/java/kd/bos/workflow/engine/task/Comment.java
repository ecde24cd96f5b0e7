// Stand-in for the ERP platform's workflow comment: not the platform itself.
package kd.bos.workflow.engine.task;

import java.util.Date;

/** An approval comment on a workflow task, kept as a {@code wf_comment} row. */
public class Comment {
    private Long taskId;
    private Long userId;
    private String message;
    private String activityName;
    private String resultName;
    private Date time;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
