/*
 * Looks up the default approval opinion configured for a pair of bill type and task type.
 */
package kd.ssc.task.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 任务规则
 */
public class TaskRuleUtil {

    /**
     * 查询默认的审批意见: the task_defaultopinion configuration of this bill type and task type,
     * with its opinion type and dimension rows, or null when there is none.
     */
    public static DynamicObject queryOpinion(Long billTypeId, Long taskTypeId) {
        // Both filters must hold. The nested paths load each opinion type entry with its dimension
        // rows: the opinion, the expense type, the expense item and the trip type. The universal
        // opinion is loaded as well.
        return BusinessDataServiceHelper.loadSingle("task_defaultopinion",
                "id,universalopinion,opiniontypeentry.dimensionentry.opinion,opiniontypeentry.dimensionentry.expensetype,"
                        + "opiniontypeentry.dimensionentry.expenseitem,opiniontypeentry.dimensionentry.triptype",
                new QFilter[]{new QFilter("billtype", "=", billTypeId), new QFilter("tasktype", "=", taskTypeId)});
    }
}
