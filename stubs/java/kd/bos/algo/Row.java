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
        return values[owner.indexOrFail(name)];
    }

    public Long getLong(String name) {
        return Values.toLong(get(name));
    }

    public String getString(String name) {
        return Values.toText(get(name));
    }
}
