// Stand-in for the ERP platform's entry property: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entry or sub-entry (schema kinds "entry", "subentry"): a collection of rows of an EntryType. */
public class EntryProp extends DynamicCollectionProperty {

    /** The row type (an EntryType). */
    public DynamicObjectType _collectionItemPropertyType;

    public EntryProp(String name, LocaleString displayName, String kind, DynamicObjectType itemType) {
        super(name, displayName, kind, itemType);
        this._collectionItemPropertyType = itemType;
    }
}
