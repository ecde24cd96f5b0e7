// Stand-in for the ERP platform's multi-reference property: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A multi-reference (schema kind "mulref"): a collection of rows, each with its own "id" and a
 * reference "fbasedataid" (its id also reads as "fbasedataid_id").
 */
public class MulBasedataProp extends DynamicCollectionProperty {

    private final String refEntity;

    public MulBasedataProp(String name, LocaleString displayName, DynamicObjectType itemType, String refEntity) {
        super(name, displayName, "mulref", itemType);
        this.refEntity = refEntity;
    }

    /** The key of the referenced entity. */
    public String getBaseEntityId() {
        return refEntity;
    }
}
