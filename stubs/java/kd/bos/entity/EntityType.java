// Stand-in for the ERP platform's entity type: not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The type of an entity or of an entry row. */
public class EntityType extends DynamicObjectType {

    public EntityType(String name, String tableName) {
        super(name, tableName);
    }
}
