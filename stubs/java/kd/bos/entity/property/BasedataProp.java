// Stand-in for the ERP platform's base-data reference property: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/** A reference to one object of another entity (schema kind "ref"). */
public class BasedataProp extends DynamicComplexProperty {

    public BasedataProp(String name, LocaleString displayName, String refEntity) {
        super(name, displayName, refEntity);
    }

    /** The key of the referenced entity. */
    public String getBaseEntityId() {
        return getRefEntity();
    }
}
