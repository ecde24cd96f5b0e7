// Stand-in for the ERP platform's mulcombo property: not the platform itself.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

/** Schema kind "mulcombo": a String value such as ",1,2,", with the items of the schema. */
public class MulComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems;

    public MulComboProp(String name, LocaleString displayName, List<ValueMapItem> comboItems) {
        super(name, displayName, "mulcombo");
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
