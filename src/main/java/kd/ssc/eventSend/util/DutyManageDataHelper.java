/*
 * Looks up a shared-service organization's business type in ssc_dutymanage and uses it to pick one
 * of two application-parameter identifiers for loading settings. getSSCType and getAppParamBySsc
 * handle a single organization with one query each. getSSCTypeByBatch and getBatchAppParam handle
 * a list with one type query, splitting the ids into an HR group and a non-HR group and loading
 * each group's parameters from cache in one call. In the batch path, an organization with no
 * duty-management row goes to the non-HR group.
 */
package kd.ssc.eventSend.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.enums.SSCTypeEnum;

/**
 * 获取SSC数据服务辅助类
 */
public class DutyManageDataHelper {


    private static final Log log = LogFactory.getLog(DutyManageDataHelper.class);


    /**
     * 根据 sscOrgId 获取SSC组织对应对类型，未配置时返回"1"
     */
    public static String getSSCType(long sscOrgId) {
        //过滤条件
        QFilter idFilter = new QFilter("sscorg", "=", sscOrgId);
        //查询ssc_dutymanage中该SSC组织的业务类型
        DynamicObject dataObject = QueryServiceHelper.queryOne("ssc_dutymanage", "sscbusinesstype", idFilter.toArray());
        // With no matching row the type falls back to "1" instead of null.
        return dataObject == null ? "1" : dataObject.getString("sscbusinesstype");
    }

    /**
     * 根据SSC组织集合批量获取SSC类型
     */
    public static Map<Long, String> getSSCTypeByBatch(List<Long> sscIdList) {
        Map<Long, String> sscTypeMap = new HashMap<>(8);
        // A null or empty list returns an empty map without running a query.
        if (CollectionUtils.isNotEmpty(sscIdList)) {
            //过滤条件
            QFilter idFilter = new QFilter("sscorg", "in", sscIdList);
            //查询ssc_dutymanage中这些SSC组织的业务类型
            DynamicObjectCollection sscDutyDoList = QueryServiceHelper.query("ssc_dutymanage", "sscorg, sscbusinesstype", idFilter.toArray());
            if (CollectionUtils.isNotEmpty(sscDutyDoList)) {
                for (DynamicObject sscDuty : sscDutyDoList) {
                    Long sscOrgId = sscDuty.getLong("sscorg");
                    String sscType = sscDuty.getString("sscbusinesstype");
                    // Organizations without a row stay out of the map, and if an organization has
                    // several rows the last one read wins.
                    sscTypeMap.put(sscOrgId, sscType);
                }
            }
        }
        return sscTypeMap;
    }


    /**
     * 根据 sscId 获取SSC对应对应用参数
     */
    public static AppParam getAppParamBySsc(Long sscId) {
        AppParam appParam = null;
        // A null id gives a null AppParam, so callers must check for null.
        if (sscId != null) {
            // Runs one query per call, so getBatchAppParam is the route for many organizations.
            String sscType = getSSCType(sscId);
            //HR
            if (SSCTypeEnum.HR.getValue().equals(sscType)) {
                // Both branches pass the same "12" and 0L arguments and differ only in the first
                // identifier, which depends on whether the type equals the HR enum value.
                appParam = new AppParam("40A+670S4LST", "12", sscId, 0L);
            }
            //其他类型
            else {
                appParam = new AppParam("83bfebc8000020ac", "12", sscId, 0L);
            }
        }
        return appParam;
    }


    /**
     * 根据SSC组织集合批量获取应用参数集合
     */
    public static Map<String, Map<String, Object>> getBatchAppParam(List<Long> sscIdList) {
        log.info("DutyManageDataHelper#getBatchAppParam() begin");
        long begin = System.currentTimeMillis();
        Map<String, Map<String, Object>> appParameterMap = new HashMap<>(8);
        if (CollectionUtils.isNotEmpty(sscIdList)) {
            //先获取ssc组织及其对应的类型
            Map<Long, String> sscTypeMap = getSSCTypeByBatch(sscIdList);
            List<Long> otherSscIdList = new ArrayList<>();
            List<Long> hrSscIdList = new ArrayList<>();
            //遍历根据HR和非HR分组
            for (Long sscId : sscIdList) {
                // Ids missing from sscTypeMap give null here, which never equals the HR value, so
                // they land in the non-HR group; an id repeated in the input is added twice.
                String sscType = sscTypeMap.get(sscId);
                if (SSCTypeEnum.HR.getValue().equals(sscType)) {
                    //HR
                    hrSscIdList.add(sscId);
                } else {
                    //其他
                    otherSscIdList.add(sscId);
                }
            }

            // Logs only the three list sizes, not the ids themselves.
            log.info("DutyManageDataHelper#getBatchAppParam()：sscIdList = {}, hrSscIdList = {}, otherSscIdList = {}", sscIdList.size(), hrSscIdList.size(), otherSscIdList.size());

            if (CollectionUtils.isNotEmpty(hrSscIdList)) {
                // The organization argument is 0L because the loader receives the actual
                // organizations as hrSscIdList.
                AppParam hrAppParam = new AppParam("40A+670S4LST", "12", 0L, 0L);
                Map<String, Map<String, Object>> hrMap = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(hrAppParam, hrSscIdList);
                if (hrMap != null && hrMap.size() != 0) {
                    // A null or empty result from the loader is skipped rather than merged.
                    appParameterMap.putAll(hrMap);
                }
            }

            if (CollectionUtils.isNotEmpty(otherSscIdList)) {
                AppParam otherAppParam = new AppParam("83bfebc8000020ac", "12", 0L, 0L);
                Map<String, Map<String, Object>> otherMap = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(otherAppParam, otherSscIdList);
                if (otherMap != null && otherMap.size() != 0) {
                    // The non-HR map is merged after the HR map, so a key present in both keeps
                    // the non-HR value.
                    appParameterMap.putAll(otherMap);
                }
            }
        }

        long end = System.currentTimeMillis();
        // Elapsed time covers the type query and both cache loads.
        log.info("DutyManageDataHelper#getBatchAppParam() end :{}ms", (end - begin));
        return appParameterMap;
    }


}
