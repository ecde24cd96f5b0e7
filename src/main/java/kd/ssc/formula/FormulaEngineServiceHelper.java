/*
 * Turns stored filter-rule JSON into a FilterObject for one bill entity, and lists the fields that
 * object refers to.
 */
package kd.ssc.formula;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;

/**
 * 公式引擎规则解析
 */
public class FormulaEngineServiceHelper {

    /**
     * 解析单据的过滤规则
     * The rule JSON is a serialized FilterCondition; it is built for the bill's entity type. An
     * empty rule gives a filter object without rows.
     * @param billEntity 单据实体
     * @param filterJson 规则
     * @return 过滤对象
     */
    public static FilterObject getBillFilterObject(String billEntity, String filterJson) {
        FilterCondition condition = null;
        // A null, empty or whitespace-only rule skips deserialization; e.g. "  " trims to empty
        // and falls through to the empty condition below.
        if (filterJson != null && !filterJson.trim().isEmpty()) {
            condition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        }
        // This also covers JSON that deserializes to null, so the builder always gets a condition.
        if (condition == null) {
            condition = new FilterCondition();
        }
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(billEntity), condition);
        builder.buildFilter(false);
        return builder.getFilterObject();
    }

    /**
     * 获取规则的所有字段
     * @param filterObject 过滤对象
     * @return 字段名 -> 字段
     */
    public static Map<String, FilterField> getAllFilterFields(FilterObject filterObject) {
        // Delegates to the filter object, so a null argument throws a NullPointerException.
        return filterObject.getAllFilterFields();
    }
}
