package kd.ssc.task.delete.service;

/**
 * 删除共享任务
 */
public interface DeleteTaskService {

    /**
     * Deletes the task and its vouchers, then writes newStatus and newComment to the workflow
     * record.
     */
    boolean deleteSingleTask(long taskId, String newStatus, String newComment, long userId, int status) throws Exception;

    /**
     * Deletes the task without touching the workflow.
     */
    boolean deleteTaskWithoutUpdateWf(long taskId);
}
