/*
 * Selects bills in two steps. buildFilter copies the context's query filters. getData then loads
 * the bills those filters match and keeps each one whose formula result is Boolean true.
 */
package kd.ssc.formula.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.botp.CRCondition;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.formula.context.TaskConditionContext;
import kd.ssc.formula.service.IDataSource;

/**
 * 单据数据源：按公式条件筛选单据
 */
public class TaskBillDataSource implements IDataSource {

    /**
     * 过滤条件即上下文中的过滤条件
     */
    @Override
    public List<QFilter> buildFilter(String entityNumber, TaskConditionContext ctx) {
        // A new list, so callers may add filters without changing the context; a null context list
        // gives an empty one.
        List<QFilter> filters = new ArrayList<>();
        if (ctx.getQfilters() != null) {
            filters.addAll(ctx.getQfilters());
        }
        return filters;
    }

    /**
     * The bills the filters select that meet the context's formula, each evaluated on its own
     * values: every property by name (a reference as its object, an entry as its rows) and "id".
     * A rule without a formula says nothing, so it selects no bill; a formula that fails throws.
     */
    @Override
    public DynamicObjectCollection getData(String entityNumber, List<QFilter> filters, TaskConditionContext ctx) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        CRCondition condition = ctx.getCondition();
        String formula = condition == null ? null : condition.getFormula();
        // Checked before loading, so no bills are read when there is no formula.
        if (formula == null || formula.trim().isEmpty()) {
            return result;
        }
        DynamicObject[] bills = BusinessDataServiceHelper.load(entityNumber, "id",
                filters.toArray(new QFilter[0]));
        if (bills == null) {
            return result;
        }
        for (DynamicObject bill : bills) {
            // Only a Boolean true keeps the bill; a null, false or non-Boolean result, such as the
            // text "true", drops it.
            if (Boolean.TRUE.equals(FormulaEngine.execExcelFormula(formula, getValues(bill)))) {
                result.add(bill);
            }
        }
        return result;
    }

    private Map<String, Object> getValues(DynamicObject bill) {
        Map<String, Object> values = new HashMap<>(16);
        for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
            values.put(property.getName(), bill.get(property.getName()));
        }
        // This is put after the properties, so "id" holds the primary key value even when a
        // property has that name.
        values.put("id", bill.getPkValue());
        return values;
    }
}
