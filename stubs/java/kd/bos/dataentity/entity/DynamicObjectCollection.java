// Stand-in for the ERP platform's record collection: not the platform itself.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Rows of one item type: an entry's rows, a multi-reference's rows or the rows of a query. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private DynamicObjectType itemType;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** The type of its rows. */
    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    /** Appends a new empty row of the item type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
