/*
 * Decides whether one bill matches a filter rule, using the platform's Excel formula engine in
 * memory where possible and a database existence query otherwise. fastMatchByEngine parses the
 * rule and splits its fields into head fields (fields of the bill entity itself) and body fields
 * (entry fields), then asks canFastMach whether the formula path is allowed. A head-only rule
 * loads just those head fields and evaluates the formula. A mixed rule is first rewritten by
 * rebuildFilterObj so that body conditions take the rule's own values, and only a true result from
 * it leads to the exact directQuery. Any other rule goes straight to directQuery, and erpNumber is
 * only passed on to TaskOwningSysUtil to build the bill-id filter.
 */
package kd.ssc.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.FilterScriptBuilder;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.util.SSCBosUtil;
import kd.ssc.task.util.TaskOwningSysUtil;

/**
 * excel公式引擎工具类
 **/
public class TaskFormulaEngine {

    private static final Log log = LogFactory.getLog(TaskFormulaEngine.class);

    /**
     * 基于公式引擎的规则匹配
     * @param billId 单据ID
     * @param filterjson 规则
     * @param billEntity 单据实体
     * @return 是否匹配
     */
    public static boolean fastMatchByEngine(String billId, String filterjson, String billEntity) {
        // Passes a null erpNumber to the four-argument overload.
        return fastMatchByEngine(billId, filterjson, billEntity, null);
    }

    /**
     * 基于公式引擎的规则匹配
     * @param billId 单据ID
     * @param filterjson 规则
     * @param billEntity 单据实体
     * @return 是否匹配
     */
    public static boolean fastMatchByEngine(String billId, String filterjson, String billEntity, String erpNumber) {
        FilterObject filterObject = FormulaEngineServiceHelper.getBillFilterObject(billEntity, filterjson);
        Map<String, FilterField> filterFieldMap = FormulaEngineServiceHelper.getAllFilterFields(filterObject);
        // 头体字段分组处理
        Map<String, Set<String>> filterFieldGroupMap = groupFields(billEntity, filterFieldMap);
        boolean result = false;
        Set<String> heads = filterFieldGroupMap.get("head");
        boolean containsHead = heads != null && !heads.isEmpty();
        Set<String> bodys = filterFieldGroupMap.get("body");
        boolean containsBody = bodys != null && !bodys.isEmpty();
        // 判断是否可以使用fastRule,原则上，分录字段和表头字段混合使用的情况，不可以使用fastRule规则.
        boolean canFastMatch = canFastMach(filterObject, heads, bodys);
        // Body-only rules never get here because canFastMach rejects them. A rule with no fields
        // passes canFastMach but enters neither branch below, so the result stays false.
        if (canFastMatch) {
            // 不包含分录，只有表头，表头规则，使用fast进行计算
            if (!containsBody && containsHead) {
                result = fastMatchOnlyHead(billId, billEntity, filterObject, filterFieldGroupMap, erpNumber);
            }
            // 既包含表头，又包含分录，在可以使用fastRule的条件下，只使用表头的字段进行过滤
            if (containsHead && containsBody) {
                // 尝试用表头字段来过滤
                result = fastMatchWithBody(billId, billEntity, filterjson, erpNumber);
                // 如果满足，则查询单据，否则不进行查询
                if (result) {
                    // 直接通过过滤条件查询
                    QFilter filter = filterObject.getQFilter();
                    result = directQuery(billEntity, filter, billId, erpNumber);
                }
            }
        } else {
            // 直接查单据
            QFilter filter = filterObject.getQFilter();
            // Reached for body-only rules, rules with a compare group id of 6 or 9, and rules
            // whose body fields use compare id 37 or 9.
            result = directQuery(billEntity, filter, billId, erpNumber);
        }
        return result;
    }

    /**
     * 判断是否可以使用fastRule
     * 1、只有分录字段时不可以使用
     * 2、使用了逻辑组合或分录字段使用了本行逻辑加、逻辑乘时不可以使用
     * @param filterObject 过滤对象
     * @return 是否可以使用fastRule
     */
    private static boolean canFastMach(FilterObject filterObject, Set<String> heads, Set<String> bodys) {
        boolean containsHead = heads != null && !heads.isEmpty();
        boolean containsBody = bodys != null && !bodys.isEmpty();
        // 只有分录字段时，不使用fastRule
        if (containsBody && !containsHead) {
            return false;
        }
        // 分录和表头字段都有时，或者只有表头字段时
        List<FilterRow> filterRows = filterObject.getFilterRows();
        for (FilterRow row : filterRows) {
            // 排除nest_逻辑组合的规则
            int cmpGroupId = row.getCompareType().getGroupId();
            if (6 == cmpGroupId || 9 == cmpGroupId) {
                return false;
            }
            String fieldName = row.getFilterField().getFullFieldName();
            // Checks the full field name because groupFields stores body fields by full name.
            if (bodys != null && bodys.contains(fieldName)) {
                // 如果存在本行的逻辑加、逻辑乘时，不使用该逻辑
                String cmpId = row.getCompareType().getId();
                if ("37".equals(cmpId) || "9".equals(cmpId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 根据单个实体，表头和分录混合的规则进行校验
     * 1、在表头规则中排除分录规则;
     * 2、在分录规则上，使用excel导入分录；
     * @param billId 单据ID
     * @param billEntity 单据实体
     * @param filterjson 规则
     * @return 是否匹配
     */
    private static boolean fastMatchWithBody(String billId, String billEntity, String filterjson, String erpNumber) {
        boolean result;
        try {
            // 第一阶段：构建新的过滤对象
            FilterObject oldObj = FormulaEngineServiceHelper.getBillFilterObject(billEntity, filterjson);
            FilterObject newObj = rebuildFilterObj(billEntity, oldObj, filterjson);
            // 第二阶段：构建数据
            Map<String, Object> value = constructMapContainsBody(billId, billEntity, newObj, erpNumber);
            // 第三阶段：调取公式引擎
            FilterScriptBuilder scriptBuilder = new FilterScriptBuilder();
            // 解析过滤规则
            String[] filterScripts = scriptBuilder.buildFilterScript(newObj);
            // Only the first generated script is evaluated.
            String filterScript = filterScripts[0];
            if (isPrintLog()) {
                log.info("单据id：" + billId + " 转换后规则：" + filterScript);
            }
            result = (Boolean) FormulaEngine.execExcelFormula(filterScript, value);
        } catch (Exception e) {
            log.error("单据id：" + billId + " 转换前规则：" + filterjson + "异常信息：" + e.getMessage(), e);
            // 默认返回true，尽量不漏数据
            result = true;
        }
        return result;
    }

    /**
     * 重新构建filterObj对象，
     * 分录字段使用excel方式导入。使用customformula来填充
     * @param billEntity 单据实体
     * @param oldObj 规则对象
     * @param filterJson 规则Json
     * @return 新的规则对象
     */
    private static FilterObject rebuildFilterObj(String billEntity, FilterObject oldObj, String filterJson) {
        // Every body-field row in the rebuilt rule gets this compare type id.
        String cp = "67";
        // 原筛选对象
        FilterCondition oldFc = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        List<SimpleFilterRow> oldSimpRows = oldFc.getFilterRow();
        // <字段，值>
        Map<String, List<FilterValue>> oldFieldMap = new HashMap<>();
        Set<String> bodyFields = new HashSet<>();
        List<SimpleFilterRow> newSimpRows = new ArrayList<>(16);
        List<FilterRow> filterRows = oldObj.getFilterRows();
        for (FilterRow row : filterRows) {
            FilterField rowField = row.getFilterField();
            // A field counts as head only when it belongs to billEntity and its field name equals
            // its full name; every other field is collected as a body field by its short field
            // name.
            if (billEntity.equals(rowField.getEntityKey())
                    && rowField.getFieldName().equals(rowField.getFullFieldName())) {
                continue;
            }
            bodyFields.add(rowField.getFieldName());
        }
        // 规则优化后，同一字段的重复规则只获取第一个规则的值
        for (SimpleFilterRow row : oldSimpRows) {
            String fieldName = row.getFieldName();
            if (bodyFields.contains(fieldName)) {
                List<FilterValue> value = row.getValue();
                if (!oldFieldMap.containsKey(fieldName)) {
                    oldFieldMap.put(fieldName, value);
                } else {
                    value = oldFieldMap.get(fieldName);
                }
                row.setCompareType(cp);
                row.setValue(value);
            }
            // 加入到新的集合中
            newSimpRows.add(row);
        }
        // 构建新的规则对象
        FilterCondition newFc = new FilterCondition();
        newFc.setFilterRow(newSimpRows);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(billEntity);
        // 构建新的FilterBuider
        FilterBuilder filterBuilder = new FilterBuilder(entityType, newFc);
        filterBuilder.buildFilter(false);
        return filterBuilder.getFilterObject();
    }

    /**
     * 构造map，包含分录值
     * @param billId 单据ID
     * @param billEntity 单据实体
     * @param newObj 过滤对象
     * @param erpNumber 标识
     * @return 构造好的Map
     */
    private static Map<String, Object> constructMapContainsBody(String billId, String billEntity, FilterObject newObj, String erpNumber) {
        Map<String, Object> valueMap = new HashMap<>(16);
        // 所有字段
        Map<String, FilterField> fieldMap = newObj.getAllFilterFields();
        Set<String> headFiledSet = new HashSet<>();
        for (Map.Entry<String, FilterField> fieldEntry : fieldMap.entrySet()) {
            FilterField field = fieldEntry.getValue();
            String fieldName = field.getFieldName();
            // 表头字段
            if (field.getEntityKey().equals(billEntity) && field.getFieldName().equals(field.getFullFieldName())) {
                headFiledSet.add(fieldName);
                if (StringUtils.isNotEmpty(field.getRefEntityId())) {
                    headFiledSet.add(field.getSrcFieldKey() + ".id");
                }
            }
        }
        String selectField = getSelectFields(billId, headFiledSet);
        QFilter qFilter = TaskOwningSysUtil.getBillIdQFilter(erpNumber, billId);
        // Only head fields are queried; body values are never read from the bill.
        DynamicObject dyo = QueryServiceHelper.queryOne(billEntity, selectField, qFilter.toArray());
        // 构造表头数据
        for (String field : headFiledSet) {
            // If queryOne finds no bill, dyo is null, and the resulting exception is caught by
            // fastMatchWithBody, which returns true.
            valueMap.put(field, dyo.get(field));
        }
        // 获取分录过滤字段的值
        for (FilterRow row : newObj.getFilterRows()) {
            String fieldName = row.getFilterField().getFieldName();
            if (!headFiledSet.contains(fieldName)) {
                // Each body field takes the first value of its rewritten row, which
                // rebuildFilterObj copied from that field's first rule row; the cast requires this
                // value to be a String.
                String fieldValue = (String) row.getValue().get(0);
                valueMap.put(fieldName, fieldValue);
            }
        }
        return valueMap;
    }

    /**
     * 表头规则匹配
     * @param billId 单据ID
     * @param billEntity 单据实体
     * @param filterObject 规则对象
     * @param filterFieldGroupMap 字段集合
     * @return 是否匹配
     */
    private static boolean fastMatchOnlyHead(String billId, String billEntity, FilterObject filterObject, Map<String, Set<String>> filterFieldGroupMap, String erpNumber) {
        String selectFields = getSelectFields(billId, filterFieldGroupMap.get("head"));
        QFilter qFilter = TaskOwningSysUtil.getBillIdQFilter(erpNumber, billId);
        // Nothing here catches exceptions, so a missing bill or a formula error propagates to
        // fastMatchByEngine's caller.
        DynamicObject dyo = QueryServiceHelper.queryOne(billEntity, selectFields, qFilter.toArray());
        Map<String, Object> value = constructMapOnlyHead(dyo, filterFieldGroupMap);
        FilterScriptBuilder scriptBuilder = new FilterScriptBuilder();
        String[] filterScripts = scriptBuilder.buildFilterScript(filterObject);
        String filterScript = filterScripts[0];
        // Evaluates the unmodified rule script against the head values, and the cast expects the
        // formula to yield a Boolean.
        return (Boolean) FormulaEngine.execExcelFormula(filterScript, value);
    }

    /**
     * 直接查询单据是否满足规则
     * @param billEntity 单据实体
     * @param filter QFilter
     * @param billId 单据ID
     * @param erpNumber 标识
     * @return 是否存在
     */
    private static boolean directQuery(String billEntity, QFilter filter, String billId, String erpNumber) {
        if (isPrintLog()) {
            log.info("直接查表，billid：" + billId);
        }
        QFilter idFilters = TaskOwningSysUtil.getBillIdQFilter(erpNumber, billId);
        // Restricts the rule's filter to this one bill, so exists() answers whether this
        // particular bill satisfies the rule.
        filter.and(idFilters);
        return QueryServiceHelper.exists(billEntity, filter.toArray());
    }

    /**
     * 构造表头数据
     * @param dyo DynamicObject
     * @param filterFieldGroupMap 过滤字段集合
     * @return 构造的map
     */
    private static Map<String, Object> constructMapOnlyHead(DynamicObject dyo, Map<String, Set<String>> filterFieldGroupMap) {
        Map<String, Object> valueMap = new HashMap<>(16);
        Set<String> fields = filterFieldGroupMap.get("head");
        for (String s : fields) {
            valueMap.put(s, dyo.get(s));
        }
        return valueMap;
    }

    /**
     * 获取需要查询的字段，包含id
     * @param billId 单据ID
     * @param filterHeadFieldSet 规则集合
     * @return 拼装的字段
     */
    private static String getSelectFields(String billId, Set<String> filterHeadFieldSet) {
        StringBuilder sb = new StringBuilder();
        // Always starts with id. The loop leaves a trailing comma that the substring removes, so
        // an empty field set yields just "id".
        sb.append("id,");
        for (String s : filterHeadFieldSet) {
            sb.append(s);
            sb.append(",");
        }
        String s = sb.toString();
        s = s.substring(0, s.length() - 1);
        if (isPrintLog()) {
            log.info("单据id：" + billId + "查询字段：" + s);
        }
        return s;
    }

    /**
     * 字段分组处理
     * @param billEntity 单据实体
     * @param filterFieldMap 字段集合
     * @return 分组后的字段Map
     */
    private static Map<String, Set<String>> groupFields(String billEntity, Map<String, FilterField> filterFieldMap) {
        Map<String, Set<String>> groupMap = new HashMap<>();
        // Null or empty input gives an empty map, which callers read as having neither head nor
        // body fields.
        if (filterFieldMap == null || filterFieldMap.isEmpty()) {
            return groupMap;
        }
        for (Map.Entry<String, FilterField> fieldEntry : filterFieldMap.entrySet()) {
            FilterField field = fieldEntry.getValue();
            if (field.getEntityKey().equals(billEntity) && field.getFieldName().equals(field.getFullFieldName())) {
                // Head fields are stored by short name and body fields below by full name,
                // matching the lookups in canFastMach.
                Set<String> set = groupMap.computeIfAbsent("head", k -> new HashSet<>());
                set.add(field.getFieldName());
                // 引用基础资料的字段，同时查询id
                if (field.getRefEntityId() != null) {
                    set.add(field.getSrcFieldKey() + ".id");
                }
            } else {
                Set<String> set = groupMap.computeIfAbsent("body", k -> new HashSet<>());
                set.add(field.getFullFieldName());
            }
        }
        return groupMap;
    }

    /**
     * 是否打印日志
     * @return 是否打印日志
     */
    private static boolean isPrintLog() {
        boolean result = false;
        // Reads the control parameter on every call, and logging is on only for the exact string
        // "true".
        if ("true".equals(SSCBosUtil.getCtrlParam("taskFormulaEngineLog"))) {
            result = true;
        }
        return result;
    }
}
