package kd.ssc.formula.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.ssc.formula.context.TaskConditionContext;

/**
 * 条件数据源
 */
public interface IDataSource {

    /**
     * 构建查询过滤条件
     * @param entityNumber 实体
     * @param ctx 条件上下文
     * @return 过滤条件
     */
    List<QFilter> buildFilter(String entityNumber, TaskConditionContext ctx);

    /**
     * 查询满足条件的数据
     * @param entityNumber 实体
     * @param filters 过滤条件
     * @param ctx 条件上下文
     * @return 满足条件的数据
     */
    DynamicObjectCollection getData(String entityNumber, List<QFilter> filters, TaskConditionContext ctx);
}
