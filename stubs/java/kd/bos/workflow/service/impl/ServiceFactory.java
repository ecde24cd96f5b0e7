// Stand-in for the ERP platform's service factory: not the platform itself.
package kd.bos.workflow.service.impl;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskAndParticipantBatchUpdateParams;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;

public class ServiceFactory {

    private static final IWorkflowService WORKFLOW = new WorkflowServiceImpl();

    /** The service registered for the key: here only the workflow service, {@link WorkflowService}. */
    public static Object getService(Class<?> type) {
        return WORKFLOW;
    }

    /** The workflow service on the store, through the same code as {@link WorkflowServiceHelper}. */
    private static final class WorkflowServiceImpl implements IWorkflowService {

        @Override
        public Comment createNewComment() {
            return new Comment();
        }

        @Override
        public void addComment(Comment comment) {
            WorkflowServiceHelper.addComment(comment);
        }

        @Override
        public TaskInfo findTaskById(Long id) {
            return WorkflowServiceHelper.findTaskById(id);
        }

        @Override
        public void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> participants) {
            WorkflowServiceHelper.batchUpdateTaskInfoAndParticipant(
                    List.of(new TaskAndParticipantBatchUpdateParams(taskInfo, participants)), Map.of());
        }
    }
}
