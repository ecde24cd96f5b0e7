// Stand-in for the ERP platform's workflow batch-update parameter: not the platform itself.
package kd.bos.workflow.engine.task;

import java.util.List;

/** One task of a batch update: its new state and its participants. */
public class TaskAndParticipantBatchUpdateParams {
    private final TaskInfo taskInfo;
    private final List<Long> participants;

    public TaskAndParticipantBatchUpdateParams(TaskInfo taskInfo, List<Long> participants) {
        this.taskInfo = taskInfo;
        this.participants = participants;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public List<Long> getParticipants() {
        return participants;
    }
}
