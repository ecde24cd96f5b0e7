/*
 * Reads shared-service settings and looks up form and entity metadata ids. All setting lookups
 * funnel into the three-argument getSscSettingInfo. The one-argument form forces the
 * control-parameter fallback. The two-argument form first resolves the root organisation of org
 * view "12" to select the application parameters. getCtrlParam supplies the fallback value from
 * task_paramcontrol. Each query method runs one metadata query and collects the ids into a set, so
 * duplicates in the result collapse.
 */
package kd.ssc.task.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.ssc.eventSend.util.DutyManageDataHelper;

/**
 * SSC相关bos工具类
 */
public class SSCBosUtil {

    private static final Log log = LogFactory.getLog("SSCBosUtil");

    /**
     * 获取ssc设置信息，默认优先查询应用参数，其次控制参数
     *
     * @param key 取值key
     * @return 取值
     */
    public static String getSscSettingInfo(String key) {
        // The cast holds because, with the fallback enabled, the three-argument overload returns
        // only a String or null.
        return (String) getSscSettingInfo(key, true);
    }

    /**
     * 获取ssc设置信息
     *
     * @param key 取值key
     * @param isSearchCtrlParam 是否查询控制参数（如查询应用参数没有取到，是否查询控制参数）
     * @return 取值
     */
    public static Object getSscSettingInfo(String key, boolean isSearchCtrlParam) {

        OrgTreeParam orgTreeParam = new OrgTreeParam();
        orgTreeParam.setOrgViewNumber("12");
        Map<String, Object> rootInfoMap = OrgUnitServiceHelper.getTreeRootNodeMapById(orgTreeParam);
        // Stays 0 when the tree has no root or the root has no id, which makes the next call skip
        // the application parameters entirely.
        long orgId = 0l;
        if (rootInfoMap != null && rootInfoMap.get("id") != null) {
            orgId = (Long) rootInfoMap.get("id");
        }
        return getSscSettingInfo(key, orgId, isSearchCtrlParam);
    }

    /**
     * 获取ssc设置信息
     *
     * @param key 取值key
     * @param orgId 组织id
     * @param isSearchCtrlParam 是否查询控制参数
     * @return 取值
     */
    public static Object getSscSettingInfo(String key, long orgId, boolean isSearchCtrlParam) {

        Object result = null;
        // An orgId of 0 means no organisation is known, so no application parameter is loaded and
        // result stays null.
        if (orgId != 0) {
            final AppParam param = DutyManageDataHelper.getAppParamBySsc(orgId);
            result = SystemParamServiceHelper.loadAppParameterFromCache(param, key);
        }
        if (isSearchCtrlParam) {
            // With the fallback on, a null or empty application value is replaced by the control
            // parameter, and the result is always turned into a String or null. With the fallback
            // off, the raw cached object, possibly null, is returned unchanged.
            String settingInfo = result != null ? result.toString() : null;
            if (StringUtils.isEmpty(settingInfo)) {
                settingInfo = getCtrlParam(key);
            }
            result = settingInfo;
        }
        return result;
    }

    /**
     * 根据单据编号查询业务表单ID
     * @param numbers 单据编号
     * @return java.util.Set<java.lang.String>
     */
    public static Set<String> queryFormDesignByNumber(List<String> numbers) {
        // The set removes duplicate form ids returned by the query.
        Set<String> formIds = new HashSet<>(16);
        DynamicObjectCollection dynamicObjects =
                QueryServiceHelper.query("bos_formmeta", "id", new QFilter("number", "in", numbers).toArray());
        formIds.addAll(dynamicObjects.stream()
                .map(d -> d.getString("id"))
                .collect(Collectors.toList()));
        return formIds;
    }

    /**
     * 根据实体id查询业务表单id集合
     * @param entityIds 实体ID集合
     * @return java.util.Set<java.lang.String>
     */
    public static Set<String> queryFormDesignByEntity(Collection<String> entityIds) {
        Set<String> formIds = new HashSet<>(16);
        // Matches on basedatafield rather than on number, returning the ids of forms whose
        // basedatafield holds one of the given entity ids.
        DynamicObjectCollection dynamicObjects =
                QueryServiceHelper.query("bos_formmeta", "id", new QFilter("basedatafield", "in", entityIds).toArray());
        formIds.addAll(dynamicObjects.stream()
                .map(d -> d.getString("id"))
                .collect(Collectors.toList()));
        return formIds;
    }

    /**
     * 根据表名，查询实体id集合
     * @param tableName 表名
     * @return java.util.Set<java.lang.String>
     */
    public static Set<String> queryEntityByTable(String tableName) {
        String algo = "queryEntityByTable";
        Set<String> entityMainIds = new HashSet<>(16);
        // The SQL runs on the metadata route with the table name bound as a parameter, and
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = DB.queryDataSet(algo, DBRoute.meta,
                "SELECT fmainentityid FROM t_meta_entityinfo WHERE ftablename = ?;"
                , new Object[]{tableName})) {
            for (Row row : dataSet) {
                entityMainIds.add(row.getString("fmainentityid"));
            }
        }
        return entityMainIds;
    }

    public static String getCtrlParam(String key) {
        String ctrlParam = null;
        // Any failure, including a null result from queryOne when no row has this paramname, is
        // only logged and leaves the return value null. The setting lookup treats that null like
        // an empty setting.
        try {
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("task_paramcontrol", "paramvalue",
                    new QFilter[]{new QFilter("paramname", "=", key)});
            ctrlParam = dynamicObject.getString("paramvalue");
        } catch (Exception e) {
            log.error("参数-" + key + "的参数值为空。");
        }
        return ctrlParam;
    }
}
