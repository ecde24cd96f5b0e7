// Stand-in for the ERP platform's task-creation extension point: not the platform itself.
package kd.sdk.fi.ssc.extpoint.create;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point of task creation. Plug-ins are found with java.util.ServiceLoader: list the
 * implementing class in META-INF/services/kd.sdk.fi.ssc.extpoint.create.ITaskCreateService.
 */
public interface ITaskCreateService {

    /** Called with the new task before it is saved; the plug-in may still change it. */
    default void beforeSaveTask(DynamicObject task, DynamicObject billType, DynamicObject taskType,
                                String assignId, DynamicObject billData) {
    }

    /** Called after the task was saved, so the task has its id. */
    default void afterCreateTask(DynamicObject task, DynamicObject billType, DynamicObject taskType,
                                 String assignId, DynamicObject billData) {
    }
}
