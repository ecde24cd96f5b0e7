// Stand-in for the ERP platform's combo item: not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** One item of a combo: its stored value and its display name. */
public class ValueMapItem {

    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
