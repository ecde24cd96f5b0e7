/*
 * Resolves task-related metadata: the bound bill entity number for a task, and the domain label
 * used by the task query list pool. The first walks from task_task to its billtype, then to
 * task_taskbill for the bound bill number, returning null at any missing link. The second maps a
 * form to its application and returns "fi" unless that application's master id equals APP_ID_HSTC.
 * On a match, it asks the hstc service for the domain instead.
 */
package kd.ssc.task.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.ssc.util.ObjectUtils;

/**
 * 共享中心公共工具类
 */
public class TaskCommonUtil {

    private static final Log LOG = LogFactory.getLog(TaskCommonUtil.class);
    /**
     * Compared only against an application's master id; a match switches domain resolution to the
     * remote service.
     */
    private static final String APP_ID_HSTC = "40A+670S4LST";

    /**
     * 根据任务获取单据实体编码
     * @param taskId 任务id
     * @return 单据实体编码
     */
    public static String getBillEntityNumberByTask(Long taskId) {
        // Both null and 0 count as no task and return null without querying.
        if (taskId == null || taskId == 0L){
            return null;
        }

        //从任务表中获取单据类型
        DynamicObject task = QueryServiceHelper.queryOne(
                "task_task",
                "billtype",
                new QFilter[]{new QFilter("id", "=", taskId)});
        if(task == null){
            return null;
        }
        Long billTypeId = task.getLong("billtype");

        DynamicObject billType = QueryServiceHelper.queryOne(
                "task_taskbill",
                "bindbill.number",
                new QFilter[]{new QFilter("id", "=", billTypeId)});
        if(billType == null){
            return null;
        }

        return billType.getString("bindbill.number");
    }


    public static  String getDomainForTaskQuerylistpool(String formNumber) {
        // A null or empty number, or a number with no form id, defaults to "fi".
        if(ObjectUtils.isEmpty(formNumber)){
            LOG.info("formNumber isEmpty");
            return "fi";
        }
        // 查询到表单id
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        if(ObjectUtils.isEmpty(formId)){
            LOG.info("formId：{}",formId);
            return "fi";
        }
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String appId = formMeta.getBizappId(); // 业务数据表单所属应用ID
        DynamicObject appInfoDy = QueryServiceHelper.queryOne("bos_devportal_bizapp",
                "id,type,masterid", new QFilter[]{new QFilter("id", "=", appId)});
        // masterid is used when the app row exists and masterid is non-empty; otherwise the form's
        // own app id is compared.
        String masterId =(appInfoDy != null && !ObjectUtils.isEmpty(appInfoDy.getString("masterid"))) ? appInfoDy.getString("masterid")
                : appId; // 基础应用id
        if(APP_ID_HSTC.equals(masterId)){
            try {
                Map<String,Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc",
                        "hstc", "ITaskService", "queryCurrentDomain", new Object[]{});
                Map<String,Object> data = (Map<String, Object>) resultMap.get("data");
                return ObjectUtils.getStringValOfObject(data.get("domain"));
            } catch (Exception exception) {
                // Any failure of the remote call, or a missing data map, yields "hr" rather than
                // "fi".
                LOG.error(exception);
                return "hr";
            }
        }else {
            return "fi";
        }
    }

}
