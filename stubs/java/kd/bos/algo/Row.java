// Stand-in for the ERP platform's DataSet row: not the platform itself.
package kd.bos.algo;

import kd.bos.orm.Values;

/** One row of a DataSet, read by column name (any case). */
public class Row {

    private final DataSet owner;
    private final Object[] values;

    Row(DataSet owner, Object[] values) {
        this.owner = owner;
        this.values = values;
    }

    public Object get(String name) {
        int index = owner.index(name);
        if (index < 0) {
            throw new IllegalArgumentException("no column '" + name + "' in " + owner);
        }
        return values[index];
    }

    public Long getLong(String name) {
        return Values.toLong(get(name));
    }

    public String getString(String name) {
        return Values.toText(get(name));
    }
}
