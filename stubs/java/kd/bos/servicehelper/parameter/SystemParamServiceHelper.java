// Stand-in for the ERP platform's app parameter service: not the platform itself.
package kd.bos.servicehelper.parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads app parameters from the store: one {@code bos_appparam} row per parameter, keyed by app
 * ({@code appid}), org ({@code org}), org view type ({@code viewtype}) and name
 * ({@code paramname}), holding its text value ({@code paramvalue}). A parameter key without a view
 * type reads the rows of any view type.
 */
public class SystemParamServiceHelper {
    private static final String APP_PARAM = "bos_appparam";

    /** The value of the named parameter for the key's app and org, or null when it is not set. */
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        List<QFilter> filters = keyFilters(param);
        filters.add(new QFilter("org", "=", param.getOrgId()));
        filters.add(new QFilter("paramname", "=", key));
        DynamicObject row = QueryServiceHelper.queryOne(APP_PARAM, "paramvalue", filters.toArray(new QFilter[0]));
        return row == null ? null : row.get("paramvalue");
    }

    /**
     * The parameters of the key's app for each org: org id (as text) to that org's map of
     * parameter name to value. Every org asked for is in the map; one without parameters maps to
     * an empty map.
     */
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam param, List<Long> orgIds) {
        Map<String, Map<String, Object>> byOrg = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            byOrg.put(String.valueOf(orgId), new HashMap<>());
        }
        List<QFilter> filters = keyFilters(param);
        filters.add(new QFilter("org", "in", orgIds));
        for (DynamicObject row : QueryServiceHelper.query(APP_PARAM, "org, paramname, paramvalue",
                filters.toArray(new QFilter[0]))) {
            byOrg.get(String.valueOf(row.getLong("org"))).put(row.getString("paramname"), row.get("paramvalue"));
        }
        return byOrg;
    }

    private static List<QFilter> keyFilters(AppParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("appid", "=", param.getAppId()));
        if (param.getViewType() != null) {
            filters.add(new QFilter("viewtype", "=", param.getViewType()));
        }
        return filters;
    }
}
