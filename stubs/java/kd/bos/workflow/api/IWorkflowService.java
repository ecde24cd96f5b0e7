// Stand-in for the ERP platform's workflow service API: not the platform itself.
package kd.bos.workflow.api;

import java.util.List;

import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;

public interface IWorkflowService extends WorkflowService {

    Comment createNewComment();

    /** Keeps the comment as a {@code wf_comment} row. */
    void addComment(Comment comment);

    /** The open workflow task with this id, or null. */
    TaskInfo findTaskById(Long id);

    /** Writes the task's handle state and makes the given users its participants. */
    void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> participants);
}
