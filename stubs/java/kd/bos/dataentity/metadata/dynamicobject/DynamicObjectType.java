// Stand-in for the ERP platform's data type: not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** The type of a DynamicObject: a name and its properties in order. */
public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final String tableName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, String tableName) {
        this.name = name;
        this.tableName = tableName;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The table name the schema gives (default "t_" + entity key); null for row types. */
    public String getTableName() {
        return tableName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The property of that name (any case), or null. */
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** Adds a property; used while a type is built. */
    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }
}
