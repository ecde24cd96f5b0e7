/*
 * Holds the query filters and the formula condition that an IDataSource uses to select bills.
 */
package kd.ssc.formula.context;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRCondition;
import kd.bos.orm.query.QFilter;

/**
 * 任务条件上下文：查询单据的过滤条件和要满足的公式条件
 */
public class TaskConditionContext {

    /**
     * Starts as an empty list, so readers need no null check unless setQfilters was given null;
     * the setter keeps the list it is given, not a copy.
     */
    private List<QFilter> qfilters = new ArrayList<>();

    /**
     * Null until set; TaskBillDataSource then returns no rows.
     */
    private CRCondition condition;

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void setQfilters(List<QFilter> qfilters) {
        this.qfilters = qfilters;
    }

    public CRCondition getCondition() {
        return condition;
    }

    public void setCondition(CRCondition condition) {
        this.condition = condition;
    }
}
