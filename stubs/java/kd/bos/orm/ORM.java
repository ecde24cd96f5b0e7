// Stand-in for the ERP platform's object-relational access: not the platform itself.
package kd.bos.orm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

/** Objects of the one in-memory store (see Store and QueryEngine). */
public class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** An empty object of the entity (id 0 until saved). */
    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(QueryEngine.entityType(entity));
    }

    /** The entity's type, or null when no schema describes it. */
    public DynamicObjectType getDataEntityType(String entity) {
        return EntityMetadataCache.getDataEntityType(entity);
    }

    /** The stored object of that id, references resolved; null when there is none. */
    public DynamicObject getById(String entity, Object pk) {
        return Store.load(QueryEngine.entityType(entity), Values.toLong(pk));
    }

    /** Saves the object at once (a fresh id when it has none); returns its id. */
    public Object insert(DynamicObject object) {
        Store.save(new DynamicObject[]{object});
        return object.getPkValue();
    }

    /** The first whole object passing the filters, or null. */
    public DynamicObject queryOne(String entity, QFilter[] filters) {
        List<DynamicObject> objects = QueryEngine.load(entity, filters);
        return objects.isEmpty() ? null : objects.get(0);
    }

    /** As queryOne(entity, filters): the object is whole, whatever the select list. */
    public DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        return queryOne(entity, filters);
    }
}
