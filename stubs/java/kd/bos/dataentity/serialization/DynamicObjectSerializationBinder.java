// Stand-in for the ERP platform's serialization binder: not the platform itself.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Names the type a DcJsonSerializer reads and writes. The flags are kept and change nothing. */
public class DynamicObjectSerializationBinder {

    private final DynamicObjectType type;
    private boolean ignoreCase;
    private boolean onlyDbProperty;

    public DynamicObjectSerializationBinder(DynamicObjectType type) {
        this.type = type;
    }

    DynamicObjectType getType() {
        return type;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public void setOnlyDbProperty(boolean onlyDbProperty) {
        this.onlyDbProperty = onlyDbProperty;
    }
}
