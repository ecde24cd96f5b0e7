// Stand-in for the ERP platform's query service: not the platform itself.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.Store;
import kd.bos.orm.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

/**
 * Flat rows from the in-memory store (see QueryEngine for the select list): one row per
 * matching record, e.g. one per entry row when an entry field is selected or filtered.
 */
public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return QueryEngine.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        return QueryEngine.query(entity, selectFields, filters, orderBy, top);
    }

    /** The first row, or null. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = QueryEngine.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows as a DataSet whose columns are the select list's names. */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
                                       String orderBy) {
        DynamicObjectCollection rows = QueryEngine.query(entity, selectFields, filters, orderBy, -1);
        List<String> columns = new ArrayList<>();
        for (IDataEntityProperty property : rows.getDynamicObjectType().getProperties()) {
            columns.add(property.getName());
        }
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] value = new Object[columns.size()];
            for (int i = 0; i < value.length; i++) {
                value[i] = row.get(columns.get(i));
            }
            values.add(value);
        }
        return new DataSet(columns, values);
    }

    /** Whether some object of the entity matches every filter. */
    public static boolean exists(String entity, QFilter[] filters) {
        return !QueryEngine.load(entity, filters).isEmpty();
    }

    /** Whether the entity holds an object of that id. */
    public static boolean exists(String entity, Object pk) {
        return Store.contains(entity, Values.toLong(pk));
    }
}
