// Stand-in for the ERP platform's serialization binder: not the platform itself.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Names the type a DcJsonSerializer reads and writes. Both flags only confirm what the stand-in
 * does anyway: property names match whatever their case, and every property is stored.
 */
public class DynamicObjectSerializationBinder {

    private final DynamicObjectType type;

    public DynamicObjectSerializationBinder(DynamicObjectType type) {
        this.type = type;
    }

    DynamicObjectType getType() {
        return type;
    }

    public void setIgnoreCase(boolean ignoreCase) {
    }

    public void setOnlyDbProperty(boolean onlyDbProperty) {
    }
}
