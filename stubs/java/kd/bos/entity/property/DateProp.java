// Stand-in for the ERP platform's date property: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Schema kind "date": a java.util.Date. */
public class DateProp extends DynamicProperty {

    public DateProp(String name, LocaleString displayName) {
        super(name, displayName, "date");
    }
}
