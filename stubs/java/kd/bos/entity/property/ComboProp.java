// Stand-in for the ERP platform's combo property: not the platform itself.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

/** Schema kind "combo": a String value, with the items of the schema. */
public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, LocaleString displayName, List<ValueMapItem> comboItems) {
        super(name, displayName, "combo");
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
