// Stand-in for the ERP platform's property list: not the platform itself.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** The properties of a type in schema order; looked up by name, ignoring case. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    /** The property of that name (any case), or null. */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
