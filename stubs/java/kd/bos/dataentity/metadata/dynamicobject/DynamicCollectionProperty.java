// Stand-in for the ERP platform's collection property: not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;

/** A property whose value is a collection of rows (kinds entry, subentry and mulref). */
public class DynamicCollectionProperty extends DynamicProperty {

    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, LocaleString displayName, String kind,
                                     DynamicObjectType itemType) {
        super(name, displayName, kind);
        this.itemType = itemType;
    }

    /** The type of one row. */
    public DynamicObjectType getItemType() {
        return itemType;
    }
}
