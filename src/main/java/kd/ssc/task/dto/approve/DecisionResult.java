/*
 * Holds the outcome of a decision analysis: a status text, a success flag, a score and an error
 * text, each read and written through its own getter and setter with no checks.
 */
package kd.ssc.task.dto.approve;

/**
 * 智能决策结果
 */
public class DecisionResult {
    private String status;
    private boolean sucess;
    /**
     * Boxed, so a missing score stays null, while the primitive sucess flag defaults to false.
     */
    private Long score;
    private String errorInfo;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSucess() {
        return sucess;
    }

    public void setSucess(boolean sucess) {
        this.sucess = sucess;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
