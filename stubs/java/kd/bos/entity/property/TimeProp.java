// Stand-in for the ERP platform's time property: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Schema kind "time": an Integer, seconds since midnight. */
public class TimeProp extends DynamicProperty {

    public TimeProp(String name, LocaleString displayName) {
        super(name, displayName, "time");
    }
}
