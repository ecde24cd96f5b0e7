// Stand-in for the ERP platform's business data service: not the platform itself.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

/**
 * Whole objects of the in-memory store, references resolved. The select list is not needed: the
 * objects always hold every property. An object matches filters on an entry field when any of its
 * rows does.
 */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return ORM.create().newDynamicObject(entity);
    }

    /** The matching objects; an empty array when none. */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return QueryEngine.load(entity, filters).toArray(new DynamicObject[0]);
    }

    /** The matching objects by id, in store order. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        // The store is read afresh here on each call, whereas the platform answers from its cache.
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : QueryEngine.load(entity, filters)) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }

    /** The object of that id, or null. */
    public static DynamicObject loadSingle(Object pk, String entity, String selectFields) {
        return ORM.create().getById(entity, pk);
    }

    /** The first matching object, or null. */
    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        return ORM.create().queryOne(entity, filters);
    }

    /**
     * This stub reads the store directly on every call, with no cache in between, while the
     * platform's version serves repeated reads from its cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity, null);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectFields) {
        return loadSingle(pk, entity, selectFields);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadSingle(entity, selectFields, filters);
    }
}
