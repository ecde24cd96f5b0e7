// Stand-in for the ERP platform's reference property: not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

/** A property whose value is one object of another entity (kind "ref"). */
public class DynamicComplexProperty extends DynamicProperty {

    private final String refEntity;
    private DynamicObjectType bareType;

    public DynamicComplexProperty(String name, LocaleString displayName, String kind, String refEntity) {
        super(name, displayName, kind);
        this.refEntity = refEntity;
    }

    /**
     * The referenced entity's type. An entity that no schema describes gets a bare type holding
     * only "id", so references to it still carry their id.
     */
    public IDataEntityType getComplexType() {
        return getRefType();
    }

    /** Same as getComplexType, typed for the stand-in's own use. */
    public DynamicObjectType getRefType() {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(refEntity);
        if (type != null) {
            return type;
        }
        synchronized (this) {
            if (bareType == null) {
                bareType = new DynamicObjectType(refEntity);
                bareType.addProperty(new DynamicProperty("id", null, "long"));
            }
            return bareType;
        }
    }

    protected String getRefEntity() {
        return refEntity;
    }
}
