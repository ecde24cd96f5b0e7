// Stand-in for the ERP platform's amount property: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An amount (schema kind "amount", a BigDecimal) controlled by a currency property. */
public class AmountProp extends DynamicProperty {

    private final String controlPropName;

    public AmountProp(String name, LocaleString displayName, String controlPropName) {
        super(name, displayName, "amount");
        this.controlPropName = controlPropName;
    }

    /** The name of the currency property beside it (schema "currency"); may be null. */
    public String getControlPropName() {
        return controlPropName;
    }
}
