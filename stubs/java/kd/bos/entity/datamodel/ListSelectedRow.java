// Stand-in for the ERP platform's selected list row: not the platform itself.
package kd.bos.entity.datamodel;

/** A row selected in a list, known by its primary key. */
public class ListSelectedRow {
    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
