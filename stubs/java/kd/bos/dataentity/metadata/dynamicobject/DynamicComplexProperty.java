// Stand-in for the ERP platform's reference property: not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** A property whose value is one object of another entity (kind "ref"). */
public class DynamicComplexProperty extends DynamicProperty {

    private final String refEntity;

    public DynamicComplexProperty(String name, LocaleString displayName, String refEntity) {
        super(name, displayName, "ref");
        this.refEntity = refEntity;
    }

    /** The referenced entity's type. */
    public MainEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(refEntity);
    }

    protected String getRefEntity() {
        return refEntity;
    }
}
