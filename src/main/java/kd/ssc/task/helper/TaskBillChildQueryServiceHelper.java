/*
 * Reads task bill configuration. Rows in task_taskbill have entries whose childpkid points to
 * task_taskbill_child rows, and each child row holds a task type and its data insight schemas. The
 * three static methods each run their own queries with no shared state: they find a child row by
 * bill and task type, or list the schema numbers configured on one child row.
 */
package kd.ssc.task.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务单据联系表辅助类
 */
public class TaskBillChildQueryServiceHelper {

    private static final Log log = LogFactory.getLog(TaskBillChildQueryServiceHelper.class);

    /**
     * Return values differ by case. Either id null gives an empty list; no matching bill/task-type
     * row or no configured schema gives null; otherwise it returns every schema number, whether
     * enabled or not.
     */
    public static List<String> listTaskBillChildIdiSchema(Long billTypeId, Long taskTypeId) {
        List<String> schemaList = new ArrayList<>(8);
        // 校验taskTypeId和billTypeId是否为空
        if (taskTypeId == null || billTypeId == null) {
            log.error("kd.ssc.task.helper.TaskBillChildQueryServiceHelper.listTaskBillChildIdiSchema"
                    + "#Exception: taskTypeId or billTypeId is null");
            return schemaList;
        }
        String entityName = "task_taskbill";
        String selectFields = "id,entryentity.childpkid as childpkid";
        // 根据单据类型id和任务类型id过滤得到关联表childpkid
        QFilter billTypeFilter = new QFilter("id", "=", billTypeId);
        // Both filters apply in one query, so the childpkid returned comes from an entry whose
        // tasktype matches; if several match, queryOne yields just one.
        QFilter taskTypeFilter = new QFilter("entryentity.tasktype", "=", taskTypeId);
        DynamicObject taskBillRow = QueryServiceHelper.queryOne(
                entityName, selectFields, new QFilter[]{billTypeFilter, taskTypeFilter});
        if (taskBillRow == null) {
            return null;
        }
        // 获取关联表主键childpkid
        Long childpkid = taskBillRow.getLong("childpkid");
        // 根据childpkid获取关联表配置的数智视角方案
        QFilter filter = new QFilter("id", "=", childpkid);
        // Each schema selected on the child row comes back as its own row, and rows without a
        // schema are excluded.
        QFilter hasSchemaFilter = QFilter.isNotNull("datainsightschema.FBasedataId");
        DynamicObjectCollection dataInsightSchemaConf = QueryServiceHelper.query(
                "task_taskbill_child",
                "datainsightschema.FBasedataId as datainsightschema,"
                        + "datainsightschema.FBasedataId.number as datainsightschemanumber",
                new QFilter[]{filter, hasSchemaFilter});
        // 组装数智视角编号列表
        if (dataInsightSchemaConf == null || dataInsightSchemaConf.size() == 0) {
            return null;
        }
        for (DynamicObject conf : dataInsightSchemaConf) {
            schemaList.add(conf.getString("datainsightschemanumber"));
        }
        return schemaList;
    }

    /**
     * 根据taskBillId和taskTypeId查询第一个符合条件的taskBillChild
     *
     * @param taskBillId       task_taskbill的id
     * @param taskTypeId       任务类型id
     * @param selectProperties taskBillChild的属性
     * @return 符合条件的taskBillChild，不存在时为null
     */
    public static DynamicObject getTaskBillChildDo(long taskBillId, long taskTypeId, String selectProperties) {

        // First gathers the child keys of all entries on this task_taskbill row, then picks one
        // child among them whose tasktype matches.
        QFilter[] filterTB = new QFilter("id", "=", taskBillId).toArray();
        DynamicObjectCollection childPKCol = QueryServiceHelper.query(
                "task_taskbill", "entryentity.childpkid childpkid", filterTB);
        List<Long> childPKs = childPKCol.stream().map(c -> c.getLong("childpkid"))
                .collect(Collectors.toList());

        QFilter[] filters = new QFilter[]{
                new QFilter("id", "in", childPKs),
                new QFilter("tasktype", "=", taskTypeId)};
        // 根据 filters 的条件查询 task_taskbill_child 的属性字段 selectProperties
        return QueryServiceHelper.queryOne("task_taskbill_child", selectProperties, filters);
    }

    /**
     * Never returns null: an empty list stands for no schema, and only schemas whose enable flag
     * is true are included.
     */
    public static List<String> getIdiSchemaList(Long childPkId) {
        List<String> schemaList = new ArrayList<>(8);
        // 根据childPkId获取关联表配置的数智视角方案
        QFilter filter = new QFilter("id", "=", childPkId);
        QFilter hasSchemaFilter = QFilter.isNotNull("datainsightschema.FBasedataId");
        DynamicObjectCollection dataInsightSchemaConf = QueryServiceHelper.query(
                "task_taskbill_child",
                "datainsightschema.FBasedataId.number as datainsightschemanumber, datainsightschema.FBasedataId.enable as enable",
                new QFilter[]{filter, hasSchemaFilter});
        // 组装数智视角编号列表
        if (CollectionUtils.isEmpty(dataInsightSchemaConf)) {
            return schemaList;
        }
        for (DynamicObject conf : dataInsightSchemaConf) {
            // 是否已启用
            if (conf.getBoolean("enable")) {
                schemaList.add(conf.getString("datainsightschemanumber"));
            }
        }
        return schemaList;
    }
}
