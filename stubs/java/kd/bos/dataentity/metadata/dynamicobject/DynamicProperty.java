// Stand-in for the ERP platform's entity property: not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property of an entity or entry type, built from a schema file. Its kind is the schema's kind
 * string (text, long, int, decimal, amount, boolean, date, datetime, time, mltext, combo,
 * mulcombo, ref, mulref, entry, subentry).
 */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final LocaleString displayName;
    private final String kind;

    public DynamicProperty(String name, LocaleString displayName, String kind) {
        this.name = name;
        this.displayName = displayName;
        this.kind = kind;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The display name; null when the schema gives none. */
    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The schema kind of the property. */
    public String getKind() {
        return kind;
    }
}
