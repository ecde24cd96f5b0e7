// Stand-in for the ERP platform's datetime property: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Schema kind "datetime": a java.util.Date (not a DateProp). */
public class DateTimeProp extends DynamicProperty {

    public DateTimeProp(String name, LocaleString displayName) {
        super(name, displayName, "datetime");
    }
}
